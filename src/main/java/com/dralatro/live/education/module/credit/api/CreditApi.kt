/*
 * Exposes one CreditServer Retrofit client bound to the credit base URL, created on first access
 * to the object.
 */
package com.dralatro.live.education.module.credit.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object CreditApi {

    val server: CreditServer = RetrofitManager
        .instance
        .getRetrofit(AppConf.creditUrl)
        .create(CreditServer::class.java)
}
