/*
 * Exposes one SmsServer proxy built on the live endpoint, created on first access.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object SmsApi {

    val SERVER: SmsServer = RetrofitManager.instance.getRetrofit(AppConf.endpointLive)
        .create(SmsServer::class.java)
}
