/*
 * Exposes one TeachingServer Retrofit client bound to the teaching base URL, created on first
 * access to the object.
 */
package com.dralatro.live.education.module.credit.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object TeachingApi {

    val server: TeachingServer = RetrofitManager
        .instance
        .getRetrofit(AppConf.teachingUrl)
        .create(TeachingServer::class.java)
}
