/*
 * Builds one Retrofit proxy of MedalServer against AppConf.achievementUrl when MedalApi is first
 * accessed.
 */
package com.dralatro.live.education.module.medal.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object MedalApi {
    val server: MedalServer = RetrofitManager.instance.getRetrofit(AppConf.achievementUrl).create(MedalServer::class.java)
}
