/*
 * Declares the student-record endpoint as a form-encoded POST that returns an Observable.
 */
package com.dralatro.live.education.module.ebag.api

import com.dralatro.live.education.module.ebag.data.SyncInfoBean

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface EbagServer {

    /**
     * The fields after avatar have defaults, so a caller passing only the first four still sends
     * an empty phone and 1 for gender, grade, province_id and city_id.
     */
    @FormUrlEncoded
    @POST("v2/api/student/record")
    fun requestEducationID(
        @Field("out_id") out_id: String,
        @Field("from") from: String,
        @Field("nickname") nickname: String,
        @Field("avatar") avatar: String,
        @Field("phone") phone: String = "",
        @Field("gender") gender: Int = 1,
        @Field("grade") grade: Int = 1,
        @Field("province_id") province_id: Int = 1,
        @Field("city_id") city_id: Int = 1
    ): Observable<SyncInfoBean>
}
