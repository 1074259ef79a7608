/*
 * Declares the password change, login and timetable calls; LoginApi builds the proxy.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.data.BaseBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginServer {
    /**
     * Every field defaults to null, and Retrofit leaves out a form field whose value is null, so
     * omitted arguments are not sent.
     */
    @FormUrlEncoded
    @POST("v1/airschool/modifypwd")
    fun modifyPsd(@Field("sid") user: String? = null,
                  @Field("password") psd: String? = null,
                  @Field("new_password") newpsd: String? = null,
    ): Observable<BaseBean>

    /**
     * Only the username may be null; the password must always be supplied.
     */
    @FormUrlEncoded
    @POST("v1/airschool/login")
    fun login(@Field("username") user: String? = null,
              @Field("password") password: String
    ): Observable<LoginResp>

    //课表
    @GET("v1/airschool/timerange")
    fun timetable(@Query("sid") user: String? = null
    ): Observable<TimeRangRes>
}
