/*
 * Declares the two report queries for a student and lesson.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.data.ClassCaseBean
import com.dralatro.live.education.data.StudyReportBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Both methods send courseId under the query name lessonid and wrap their results in BaseResponse.
 */
interface ReportServer {

    @GET("v1/live/liveAPI/course/exam/detail")
    fun getClasscase(@Query("ucid") ucid: Int, @Query("lessonid") courseId: String): Observable<BaseResponse<ClassCaseBean>>

    /**
     * Fetches the study report that ReportApi.getStudyReport forwards.
     */
    @GET("v1/live/liveAPI/course/exam/lesson/studyreportv2")
    fun getStudyReport(@Query("ucid") ucid: Int, @Query("lessonid") courseId: String): Observable<BaseResponse<StudyReportBean>>
}
