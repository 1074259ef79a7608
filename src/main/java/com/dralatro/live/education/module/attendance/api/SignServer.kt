/*
 * Declares the two sign-in HTTP calls. One posts the ucid as a form field and the other sends it
 * as a query, and both emit a StudentSignBean through RxJava.
 */
package com.dralatro.live.education.module.attendance.api

import com.dralatro.live.education.module.attendance.data.StudentSignBean

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit generates the implementation, and SignApis.server holds it.
 */
interface SignServer {

    /**
     * 签到
     */
    @FormUrlEncoded
    @POST("v2/api/sign")
    fun signStudent(@Field("ucid") ucid: String): Observable<StudentSignBean>

    /**
     * 查询签到状态
     */
    @GET("v2/api/sign/state")
    fun getSignState(@Query("ucid") ucid: String = "") : Observable<StudentSignBean>

}
