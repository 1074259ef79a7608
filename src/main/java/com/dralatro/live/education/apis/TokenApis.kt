/*
 * Holds one TokenServer client that Retrofit builds on AppConf.endpointLive when this object is
 * first used.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object TokenApis {
    val server = RetrofitManager.instance.getRetrofit(AppConf.endpointLive).create(TokenServer::class.java)
}
