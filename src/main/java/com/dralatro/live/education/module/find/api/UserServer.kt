/*
 * Retrofit GET endpoints that return RxJava Observables for a student's profile, modules and
 * credit market info. Profile and modules put the uid into the URL path and default it to
 * Personal.uid.
 */
package com.dralatro.live.education.module.find.api

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.find.data.CreditStoreInfoBean
import com.dralatro.live.education.module.find.data.ModulesBean
import com.dralatro.live.education.module.find.data.UserProfileBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface UserServer {


    @GET("v2/api/student/{id}/profile")
    fun requestUserProfile(@Path("id") uid: String = Personal.uid) : Observable<UserProfileBean>

    @GET("v2/api/student/{id}/modules")
    fun requestModules(@Path("id") uid: String = Personal.uid): Observable<ModulesBean>

    /**
     * Unlike the other two calls, uid here has no default and is sent as a query parameter.
     */
    @GET("v2/api/credit/market")
    fun requestCreditStoreInfo(@Query("uid") uid: String) : Observable<CreditStoreInfoBean>


}
