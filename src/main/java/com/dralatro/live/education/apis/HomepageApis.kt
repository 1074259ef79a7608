/*
 * Exposes one HomepageService, created lazily on the live endpoint, for the timetable and
 * teacher-page requests.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object HomepageApis {
    val server = RetrofitManager.instance.getRetrofit(AppConf.endpointLive).create(HomepageService::class.java)
}
