/*
 * Reads and updates a student's SMS notification setting.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.data.StudentSmsBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import kotlin.Unit

interface SmsServer {

    @GET("v1/live/liveAPI/sms")
    fun getStudentSmsSettings(@Query("ucid") ucid: String): Observable<BaseResponse<StudentSmsBean>>

    /**
     * Posts to the same path as the GET above, sending enableSms as an integer form field; the
     * reply carries no payload.
     */
    @FormUrlEncoded
    @POST("v1/live/liveAPI/sms")
    fun updateStudentSmsSettings(@Field("ucid") ucid: String,
        @Field("enable_sms_notify") enableSms: Int): Observable<BaseResponse<Unit>>
}
