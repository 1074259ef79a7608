/*
 * Exposes one shared SignServer, built on the live endpoint's Retrofit when the object is first
 * accessed.
 */
package com.dralatro.live.education.module.attendance.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

/**
 * 签到相关接口
 */
object SignApis {
    val server: SignServer = RetrofitManager.instance
        .getRetrofit(AppConf.endpointLive)
        .create(SignServer::class.java)
}
