/*
 * Declares the replay-list and today's-schedule GET requests; LivePreviewApis binds this same
 * interface to two hosts.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.data.PreviewListResp
import com.dralatro.live.education.data.TodayScheduleResp

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface LivePreviewServer {

    /**
     * 回看列表
     */
    @GET("v1/live/preview/videos")
    fun previewList(@Query("uid") uid: String, @Query("grade") grade: Int): Observable<PreviewListResp>

    /**
     * Here uid goes into the path, while previewList sends it as a query parameter alongside
     * grade.
     */
    @GET("v2/api/student/{uid}/today_schedule")
    fun todaySchedule(@Path("uid") uid: String): Observable<TodayScheduleResp>
}
