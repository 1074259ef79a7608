/*
 * Declares the Retrofit call for a user's credit history, with limit and max_id sent as query
 * parameters; max_id defaults to an empty string.
 */
package com.dralatro.live.education.module.credit.api

import com.dralatro.live.education.module.credit.data.CreditDetailBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CreditServer {
    //课堂表现积分详情 学生端
    @GET("v1/user/{uid}/credit/history/format")
    fun getCreditDetail(@Path("uid") uid: String,
                        @Query("limit") limit: Int,
                        @Query("max_id") max_id: String = ""
    ): Observable<CreditDetailBean>
}
