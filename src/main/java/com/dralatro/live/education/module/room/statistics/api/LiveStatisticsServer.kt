/*
 * Declares the Retrofit GET call that fetches one viewer's statistics for a live session, returned
 * as an RxJava Observable of the parsed response.
 */
package com.dralatro.live.education.module.room.statistics.api

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.room.statistics.data.LiveStatisticsBean

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path

interface LiveStatisticsServer {
    @GET("v1/live/{lid}/viewer/{uid}")
    fun requestLiveStatistics(@Path("lid")lid: String, @Path("uid")uid: String = Personal.uid): Observable<LiveStatisticsBean>
}
