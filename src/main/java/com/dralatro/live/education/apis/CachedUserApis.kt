/*
 * Creates one CachedUserServer on first access, bound to the user-cache endpoint instead of the
 * live endpoint.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object CachedUserApis {
    val server: CachedUserServer = RetrofitManager.instance.getRetrofit(AppConf.endpointUserCache).create(CachedUserServer::class.java)
}
