/*
 * Holds a single LiveServerV2 on the same live endpoint as LiveApis; the two differ only in the
 * interface they create.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object LiveApisV2 {
    val server: LiveServerV2 = RetrofitManager.instance.getRetrofit(AppConf.endpointLive).create(LiveServerV2::class.java)
}
