/*
 * Holds the Retrofit service for log uploads, built from the log base URL in AppConf.
 */
package com.dralatro.live.education.module.statistics.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object LogApi {

    val CLIENT_LOG_TAG = "clientLog"

    val server: LogServer = RetrofitManager.instance
        .getRetrofit(AppConf.getLogsUrl)
        .create(LogServer::class.java)
}
