/*
 * Exposes one LiveStatisticsServer, created on first access to this object from the Retrofit
 * instance for AppConf.interactiveRoomLiveV2.
 */
package com.dralatro.live.education.module.room.statistics.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object LiveStatisticsApi {

    val server: LiveStatisticsServer = RetrofitManager
        .instance
        .getRetrofit(AppConf.interactiveRoomLiveV2)
        .create(LiveStatisticsServer::class.java)
}
