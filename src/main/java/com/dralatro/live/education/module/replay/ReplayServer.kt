/*
 * Declares the Retrofit endpoints for replay data: a course's replay list for a student, and two
 * lookups by lesson id.
 */
package com.dralatro.live.education.module.replay

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.BaseResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ReplayServer {

    @GET("v2/api/student/{sid}/course/{cid}/replay")
    fun requestReplays(@Path("cid") cid : String,@Path("sid") sid:String = Personal.uid) : Observable<ReplaysBean>

    @GET("v2/api/replay")
    fun getReplayInfo(@Query("lessonid") lessonid : String , @Query("preview") preview : Int = 0) : Observable<ReplayInfo>

    @GET("v1/live/liveAPI/course/replay")
    fun getReplayBean(@Query("lessonid") lessonid : String) : Observable<BaseResponse<ReplayBean>>
}
