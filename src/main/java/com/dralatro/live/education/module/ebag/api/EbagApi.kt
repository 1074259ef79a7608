/*
 * Holds one EbagServer built from the live endpoint's Retrofit instance, created on first access
 * of the object.
 */
package com.dralatro.live.education.module.ebag.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object EbagApi {

    val server: EbagServer =
        RetrofitManager.instance.getRetrofit(AppConf.endpointLive).create(EbagServer::class.java)
}
