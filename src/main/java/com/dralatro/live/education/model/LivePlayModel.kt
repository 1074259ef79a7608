/*
 * Fetches the RTMP stream info for a live course once per model instance and keeps it in memory.
 * Later calls to fetchRTMPInfo emit the stored bean, and getRTMPInfo returns it directly, which is
 * null until the first fetch has emitted.
 */
package com.dralatro.live.education.model

import android.content.Context

import com.dralatro.live.education.apis.LiveApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.LiveRTMPBean
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.feature.ILivePlayModel

import io.reactivex.Observable

class LivePlayModel(context: Context, private val courseId: String) : Model(context), ILivePlayModel {

    private var rtmpBean: LiveRTMPBean? = null

    override fun fetchRTMPInfo(): Observable<LiveRTMPBean> {
        return if (rtmpBean == null) {
            // Personal.uid must parse as an Int, or toInt throws NumberFormatException.
            LiveApis.server.getRtmp(Personal.uid.toInt(), courseId)
                    .concatData()
                    .doOnNext {
                        rtmpBean = it
                    }
        } else {
            Observable.just(rtmpBean!!)
        }
    }

    override fun getRTMPInfo(): LiveRTMPBean? {
        return rtmpBean
    }
}
