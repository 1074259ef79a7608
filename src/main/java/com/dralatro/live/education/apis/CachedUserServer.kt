/*
 * Sends user fields from login to the cache server as a form-encoded PUT; the reply has no
 * payload, only the BaseResponse envelope.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.data.BaseResponse

import io.reactivex.Observable

import kotlin.Unit

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.PUT

/**
 * <p>
 *     将登录获得的用户信息上传至 缓存服务器
 * </p>
 */
interface CachedUserServer {
    @FormUrlEncoded
    @PUT("v1/user/baseInfo2")
    fun uploadStudentInfo(
            @Field("F_user_access_token") token: String,
            @Field("F_user_access_token_expire_datetime") tokenExpired: String,
            @Field("F_user_id") userId: String,
            @Field("F_user_password") password: String
    ) : Observable<BaseResponse<Unit>>
}
