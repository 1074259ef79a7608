/*
 * Declares the medal endpoints as a Retrofit interface: each call fills {uid} from its argument
 * and returns an RxJava Observable of the response. Only requestReceivedMedal has a default for
 * uid, which is Personal.uid read at each call.
 */
package com.dralatro.live.education.module.medal.api

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.BaseBean
import com.dralatro.live.education.module.medal.data.MedalAssignmentBean

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MedalServer {

    /**
     * 成就勋章
     */
    @GET("v1/users/{uid}/processing_medals")
    fun requestMedalAssignment(@Path("uid") uid: String): Observable<MedalAssignmentBean>

    /**
     * 已获得的勋章
     */
    @GET("v1/users/{uid}/medals")
    fun requestReceivedMedal(@Path("uid") uid: String = Personal.uid): Observable<MedalAssignmentBean>

    /**
     * 佩戴勋章
     */
    @PUT("v1/users/{uid}/medals/wearing")
    fun requestWearMedal(@Path("uid") uid: String, @Query("mid") mid: String, @Query("wearing_state") wearing_state: Int): Observable<BaseBean>

    /**
     * Sends a PUT with no body to a path built from uid and mid; here mid is a path segment,
     * whereas requestWearMedal sends it as a query parameter.
     */
    @PUT("v1/users/{uid}/medals/{mid}")
    fun requestReceiveMedal(@Path("uid") uid: String, @Path("mid") mid: String): Observable<BaseBean>

}
