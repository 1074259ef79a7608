/*
 * Builds one InterativeServer on first use against the interactiveRoomLiveV2 endpoint, kept apart
 * from the live endpoint used elsewhere.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object InterativeLiveApis {
    val server: InterativeServer = RetrofitManager.instance.getRetrofit(AppConf.interactiveRoomLiveV2).create(InterativeServer::class.java)
}
