/*
 * Declares a GET to v1/banned that sends the version query parameter and emits the parsed
 * FilterResult through an RxJava Observable.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.data.FilterResult

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface WordFilterServer {
    @GET("v1/banned")
    fun getFilterUpdatePackage(@Query("version") version: String): Observable<FilterResult>
}
