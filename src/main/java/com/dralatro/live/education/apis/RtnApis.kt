/*
 * Holds the RtnServer proxy and the two answer states for a join request.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object RtnApis {

    val SERVER: RtnServer = RetrofitManager.instance.getRetrofit(AppConf.endpointRtn).create(RtnServer::class.java)
    /**
     * Sent as response_state by RtnServer.responseApply.
     */
    const val RESPONSE_STATE_ACCEPTED = "ACCEPTED" // 同意申请
    const val RESPONSE_STATE_DENIED = "DENIED" // 拒绝申请
}
