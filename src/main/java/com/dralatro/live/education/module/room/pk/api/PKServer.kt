/*
 * Declares the Retrofit endpoints for PK games, seasons, rankings and season rewards, each
 * returning an RxJava Observable of the parsed response body. All methods except putPKSwitch
 * default the user id to Personal.uid, which is read at each call, so callers usually pass only a
 * game or season id.
 */
package com.dralatro.live.education.module.room.pk.api

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.room.pk.data.PKBrief
import com.dralatro.live.education.module.room.pk.data.PKOpponentInfo
import com.dralatro.live.education.module.room.pk.data.PKRankBean
import com.dralatro.live.education.module.room.pk.data.PKResultBean
import com.dralatro.live.education.module.room.pk.data.PKSeasonReward
import com.dralatro.live.education.module.room.pk.data.PKSwitch
import com.dralatro.live.education.module.room.pk.data.PKUserInfoBean

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PKServer {

    @GET("v1/user/{uid}/pk/brief")
    fun requestPKBrief(@Path("uid") uid: String = Personal.uid): Observable<PKBrief>

    /**
     * Same path as requestPKInfo but sent as PUT; the lessonId argument fills the gameId path
     * segment.
     */
    @PUT("v1/pk/game/{gameId}/user/{uid}")
    fun requestPKOpponent(@Path("gameId") lessonId: String, @Path("uid") uid: String = Personal.uid)
    : Observable<PKOpponentInfo>

    @GET("v1/pk/game/{gameId}/user/{uid}")
    fun requestPKInfo(@Path("gameId") lessonId: String, @Path("uid") uid: String = Personal.uid)
    : Observable<PKOpponentInfo>

    @GET("v1/pk/game/{gameId}/user/{uid}/result")
    fun requestPKResult(@Path("gameId") lessonId: String, @Path("uid") uid: String = Personal.uid)
    : Observable<PKResultBean>

    @GET("v1/user/{uid}/pk/info")
    fun requestUserPKInfo(@Path("uid") uid: String = Personal.uid): Observable<PKUserInfoBean>

    /**
     * By default this fetches the first page of 99 entries, and here the uid goes in the query
     * string rather than the path.
     */
    @GET("v1/pk/seasons/{sid}/ranking")
    fun requestPKRanking(@Path("sid") sid: String, @Query("per_page") per_page: Int = 99,
                         @Query("page") page: Int = 1, @Query("uid") uid: String = Personal.uid): Observable<PKRankBean>

    @GET("v1/pk/seasons/{sid}/user/{uid}/reward")
    fun requestPKSeasonReward(@Path("sid") sid: String, @Path("uid") uid: String = Personal.uid)
    : Observable<PKSeasonReward>

    /**
     * Uses the same path as requestPKSeasonReward, which reads with GET, but sends POST.
     */
    @POST("v1/pk/seasons/{sid}/user/{uid}/reward")
    fun receivePKSeasonReward(@Path("sid") sid: String, @Path("uid") uid: String = Personal.uid)
    : Observable<PKSeasonReward>

    /**
     * Both arguments are required here, and the enabled value is sent as an Int query parameter.
     */
    @PUT("v1/user/{uid}/pk/enabled")
    fun putPKSwitch(@Path("uid") uid: String, @Query("enabled") enabled: Int): Observable<PKSwitch>

}
