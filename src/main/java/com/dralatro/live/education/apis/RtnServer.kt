/*
 * Declares the room calls: getting a room token for a user and permission, and reading or setting
 * that user's answer to an apply request.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.data.ApplyResponseBean
import com.dralatro.live.education.data.RtnRoomTokenBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query

interface RtnServer {

    @GET("v1/rtn/rooms/{roomName}/users/{uid}/token")
    fun getRtnRoomToken(@Path("roomName") roomName: String, @Path("uid") userId: String,
                        @Query("permission") permission: String): Observable<RtnRoomTokenBean>

    /**
     * Shares its path with responseApply: this GET reads the answer for applyId, and the PATCH
     * writes one.
     */
    @GET("v1/rtn/rooms/{roomName}/users/{uid}/response")
    fun getResponse(@Path("roomName") roomName: String, @Path("uid") userId: String,
                    @Query("apply_id") applyId: String): Observable<ApplyResponseBean>

    /**
     * Sends apply_id and response_state as a form body on a PATCH; responseState takes one of the
     * RtnApis constants.
     */
    @FormUrlEncoded
    @PATCH("v1/rtn/rooms/{roomName}/users/{uid}/response")
    fun responseApply(@Path("roomName") roomName: String, @Path("uid") userId: String,
                      @Field("apply_id") applyId: String,
                      @Field("response_state") responseState: String): Observable<ApplyResponseBean>
}
