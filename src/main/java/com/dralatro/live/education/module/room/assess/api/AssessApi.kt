/*
 * Holds the learning-statistics service, created once from the AppConf base URL when this object
 * is first accessed.
 */
package com.dralatro.live.education.module.room.assess.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

/**
 * 学情统计api
 */
object AssessApi {

    val server : AssessServer = RetrofitManager.instance.getRetrofit(AppConf.learningStatisticUrl)
            .create(AssessServer::class.java)

}
