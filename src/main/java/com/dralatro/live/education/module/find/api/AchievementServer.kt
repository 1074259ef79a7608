/*
 * Retrofit GET endpoints that return RxJava Observables for a user's period ranking and a user's
 * info. Kotlin default arguments fill in the parameters that callers leave out.
 */
package com.dralatro.live.education.module.find.api

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.find.data.ExpRankItemBean
import com.dralatro.live.education.module.find.data.UserInfoBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface AchievementServer {

    /**
     * When omitted, period_type is "week", page is 1 and per_page is 3, and all are sent as query
     * parameters.
     */
    @GET("v1/ranking/period")
    fun requestCreditRanks(
            @Query("uid") uid: String,
            @Query("period_type") period_type: String = "week",
            @Query("page") page: Int = 1,
            @Query("per_page") per_page: Int = 3
    ): Observable<ExpRankItemBean>

    @GET("v1/users/{uid}")
    fun requestUserInfo(@Path("uid") uid: String = Personal.uid) : Observable<UserInfoBean>
}
