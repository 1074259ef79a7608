/*
 * Declares a Retrofit GET on the timetable recommend path, keyed by student id, returning an
 * RxJava Observable of RecommandBean.
 */
package com.dralatro.live.education.module.course.schedule.api

import com.dralatro.live.education.data.RecommandBean

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface ScheduleServer {

    @GET("v2/api/timetable/recommend")
    fun getRecommendList(@Query("student_id") student_id: String) : Observable<RecommandBean>
}
