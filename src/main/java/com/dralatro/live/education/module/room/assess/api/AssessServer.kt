/*
 * Retrofit endpoints for a live session's review: fetching it, skipping it and submitting it, each
 * answering with an AssessBean.
 */
package com.dralatro.live.education.module.room.assess.api

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.room.assess.data.AssessBean

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

interface AssessServer {
    @GET("v1/review")
    fun requestLiveAssess(
        @Query("live_id") live_id: String,
        @Query("subject") subject: Int,
        @Query("student_id") student_id: String = Personal.uid
    ): Observable<AssessBean>

    @FormUrlEncoded
    @PUT("v1/review/skip")
    fun requestJumpAssess(
        @Field("live_id") live_id: String,
        @Field("student_id") student_id: String = Personal.uid
    ): Observable<AssessBean>

    /**
     * Takes a prebuilt body, so the caller builds the whole payload, including the ids.
     */
    @PUT("v1/review")
    fun submitLiveAssess(@Body requestBody: RequestBody): Observable<AssessBean>
}
