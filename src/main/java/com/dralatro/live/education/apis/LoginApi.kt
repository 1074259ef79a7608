/*
 * Exposes one LoginServer proxy built on the teaching URL, created on first access to the object.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object LoginApi {
    val server: LoginServer = RetrofitManager.instance.getRetrofit(AppConf.teachingUrl).create(LoginServer::class.java)
}
