/*
 * Declares two newcomer calls on the same path: GET reads a student's newcomer state, and PATCH
 * claims the newcomer reward. NewUserManager calls them in that order.
 */
package com.dralatro.live.education.module.credit.api

import com.dralatro.live.education.module.credit.data.NewUserBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path

interface TeachingServer {

    // 请求新人状态
    @GET("v1/students/{sid}/newcomer")
    fun requestNewUserState(@Path("sid") sid: String): Observable<NewUserBean>

    // 新人奖励
    @PATCH("v1/students/{sid}/newcomer")
    fun getNewUserCredit(@Path("sid") sid: String): Observable<NewUserBean>
}
