/*
 * Provides two LivePreviewServer instances, one per endpoint, both built with getNoCacheRetrofit
 * rather than getRetrofit.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object LivePreviewApis {
    /**
     * server targets endpointRoom while v2server targets endpointLive; both expose both methods,
     * so the instance a caller picks decides which host gets the request.
     */
    val server: LivePreviewServer = RetrofitManager.instance.getNoCacheRetrofit(AppConf.endpointRoom).create(LivePreviewServer::class.java)

    val v2server: LivePreviewServer = RetrofitManager.instance.getNoCacheRetrofit(AppConf.endpointLive).create(LivePreviewServer::class.java)
}
