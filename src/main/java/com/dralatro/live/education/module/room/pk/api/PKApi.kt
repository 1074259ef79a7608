/*
 * Holds one PKServer client, built by Retrofit against the activities base URL when the object is
 * first used.
 */
package com.dralatro.live.education.module.room.pk.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object PKApi {

    val server: PKServer = RetrofitManager.instance.getRetrofit(AppConf.activitiesUrl)
            .create(PKServer::class.java)

}
