/*
 * Creates the UserServer Retrofit client once, on first access, with AppConf.endpointLive as its
 * base.
 */
package com.dralatro.live.education.module.find.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object UserApi {

    val server: UserServer =
        RetrofitManager.instance.getRetrofit(AppConf.endpointLive).create(UserServer::class.java)

}
