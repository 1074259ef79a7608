/*
 * Holds one WordFilterServer client, built by the shared RetrofitManager against
 * AppConf.interactiveRoomLiveV2 when this object first loads.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object WordFilterApis {
    val server: WordFilterServer = RetrofitManager.instance.getRetrofit(AppConf.interactiveRoomLiveV2)
                .create(WordFilterServer::class.java)
}
