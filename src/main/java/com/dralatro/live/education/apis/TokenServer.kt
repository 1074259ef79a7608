/*
 * Declares a GET to v2/webapi/lesson/uploadtoken that emits the parsed UploadBean through an
 * RxJava Observable.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.data.UploadBean

import io.reactivex.Observable

import retrofit2.http.GET

interface TokenServer {
    @GET("v2/webapi/lesson/uploadtoken")
     fun uploadToken(): Observable<UploadBean>
}
