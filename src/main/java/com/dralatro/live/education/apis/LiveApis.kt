/*
 * Holds a single LiveServer, created lazily on the live endpoint.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object LiveApis {
    val server: LiveServer = RetrofitManager.instance.getRetrofit(AppConf.endpointLive).create(LiveServer::class.java)
}
