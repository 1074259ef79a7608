/*
 * Declares timetable and teacher-page GET requests against the live endpoint. Month views ask for
 * topics by year and month. Day views ask for lessons by year, month and day.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.ClassScheduleBean
import com.dralatro.live.education.data.ClassScheduleLessonTopic
import com.dralatro.live.education.data.WebViewBean

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * <p>
 *     榕榕提分
 *
 * </p>
 */
interface HomepageService {

    /**
     * Decodes the body directly as an array of ClassScheduleLessonTopic, with no BaseResponse
     * envelope around it.
     */
    @GET("v2/api/timetable/topics")
    fun getTimetableTopics(
            @Query("ucid") studentId: String,
            @Query("year") year: Int,
            @Query("month") month: Int
    ): Observable<Array<ClassScheduleLessonTopic>>

    /**
     * Uses the same path and query names as getScheduleLessons below. This method needs the
     * student id passed in, while getScheduleLessons falls back to Personal.uid and lists ucid
     * last, which only changes the order of the parameters in the URL.
     */
    @GET("v2/api/timetable/detail")
    fun getTimetableLessons(
            @Query("ucid") studentId: String,
            @Query("year") year: Int,
            @Query("month") month: Int,
            @Query("day") day: Int
    ): Observable<ClassScheduleBean>

    /**
     * 获取老师
     */
    @GET("v2/api/course/student/expert")
    fun getWebviewUrl() : Observable<WebViewBean>

    /**
     * 获取课表课程
     */
    @GET("v2/api/timetable/detail")
    fun getScheduleLessons(
            @Query("year") year: Int,
            @Query("month") month: Int,
            @Query("day") day: Int,
            @Query("ucid") ucid: String = Personal.uid
    ) : Observable<ClassScheduleBean>

}
