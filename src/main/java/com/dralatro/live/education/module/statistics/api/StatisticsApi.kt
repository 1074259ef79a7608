/*
 * Holds the Retrofit service for usage metrics, built from the learning statistics URL in AppConf.
 */
package com.dralatro.live.education.module.statistics.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object StatisticsApi {
    val server: StatisticsServer = RetrofitManager.instance
        .getRetrofit(AppConf.learningStatisticUrl)
        .create(StatisticsServer::class.java)
}
