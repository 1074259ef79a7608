package com.dralatro.live.education.module.room.focus

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

/**
 * Built once on first access; every focus upload shares this Retrofit service.
 */
object FaceApis {
    val server: FaceServer =
        RetrofitManager.instance.getRetrofit(AppConf.endpointLive).create(FaceServer::class.java)
}
