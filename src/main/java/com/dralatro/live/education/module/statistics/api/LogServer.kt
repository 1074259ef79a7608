/*
 * Declares one Retrofit call that posts a client log as a multipart body, with a text part named
 * clientLog plus one prebuilt file part, and sends user, program and log classification as query
 * parameters.
 */
package com.dralatro.live.education.module.statistics.api

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.DefaultBean

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface LogServer {

    /**
     * Callers that omit the query arguments get these defaults, with user name and id read from
     * Personal at each call.
     */
    @Multipart
    @POST("v1/clientLog/upload")
    fun uploadErrorLog2(
        @Part("clientLog") file: RequestBody,
        @Part part: MultipartBody.Part,
        @Query("F_user_name") userName: String = Personal.name,
        @Query("F_user_id") userId: String = Personal.uid,
        @Query("F_program_version") programVersion: String = "1.9.9",
        @Query("F_program_name") programName: String = "cn.dorvemex.live.education.air",
        @Query("F_log_type") logType: Int = 2,//日志类型(1-debug 2-error 3-custom 4-crash)
        @Query("F_env") env: Int = 2,//环境(0-dev 1-test 2-staging 3-production)
        @Query("F_client_type") clientType: Int = 1//消费者类型(1-直播课堂V1)

    ): Observable<DefaultBean>
}
