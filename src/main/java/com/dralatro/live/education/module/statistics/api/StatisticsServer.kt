/*
 * Declares the metrics upload call, which posts a caller-built RequestBody as the body and parses
 * a BaseBean reply.
 */
package com.dralatro.live.education.module.statistics.api

import com.dralatro.live.education.data.BaseBean

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface StatisticsServer {

    @POST("v1/metrics/app")
    fun uploadStatistics(@Body requestBody: RequestBody): Observable<BaseBean>
}
