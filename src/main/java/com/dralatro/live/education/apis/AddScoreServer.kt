/*
 * Declares the add-score call as a GET whose inputs all travel as query parameters, with the
 * parsed AddScoreResp delivered through an RxJava Observable.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.data.AddScoreResp

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface AddScoreServer {
    /**
     * Retrofit drops null query values, so leaving lessonid and jsondata at their null defaults
     * sends only ucid and atype; jsondata goes URL-encoded into the query string, not into a body.
     */
    @GET("v2/api/student/addscore")
    fun addScore(
            @Query("lessonid") lessonid: String? = null,
            @Query("ucid") ucid: String,
            @Query("atype") atype: Int,
            @Query("jsondata") jsondata: String? = null
    ): Observable<AddScoreResp>
}
