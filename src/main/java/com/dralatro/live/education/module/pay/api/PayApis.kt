/*
 * Exposes one AlipayServer built by Retrofit against AppConf.endpointLive, shared by all payment
 * screens.
 */
package com.dralatro.live.education.module.pay.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

/**
 * 支付相关接口
 */
object PayApis {

    val server: AlipayServer = RetrofitManager.instance.getRetrofit(AppConf.endpointLive)
                .create(AlipayServer::class.java)
}
