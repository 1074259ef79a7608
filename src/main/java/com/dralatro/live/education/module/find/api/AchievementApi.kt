/*
 * Creates the AchievementServer Retrofit client once, on first access, with AppConf.achievementUrl
 * as its base.
 */
package com.dralatro.live.education.module.find.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object AchievementApi {

    val server: AchievementServer =
        RetrofitManager.instance.getRetrofit(AppConf.achievementUrl).create(AchievementServer::class.java)

}
