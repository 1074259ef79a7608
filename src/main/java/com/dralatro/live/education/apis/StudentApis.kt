/*
 * Exposes one StudentServerV2 proxy built on the live endpoint, created on first access.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object StudentApis {
    val server: StudentServerV2 = RetrofitManager.instance.getRetrofit(AppConf.endpointLive).create(StudentServerV2::class.java)
}
