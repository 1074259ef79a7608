/*
 * Holds one ReplayServer Retrofit client for the live endpoint, built when this object is first
 * accessed.
 */
package com.dralatro.live.education.module.replay

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object ReplayApis {
    val server: ReplayServer = RetrofitManager.instance
        .getRetrofit(AppConf.endpointLive)
        .create(ReplayServer::class.java)
}
