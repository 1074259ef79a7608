/*
 * Exposes one PunchServer Retrofit proxy, built on first access against AppConf.activitiesUrl.
 */
package com.dralatro.live.education.module.punch.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object PunchApi {

    val server: PunchServer = RetrofitManager.instance.getRetrofit(AppConf.activitiesUrl).create(PunchServer::class.java)

}
