/*
 * Builds a DefaultLoadControl with an extra network gate: buffering continues only when the
 * default policy agrees and the device is on Wi-Fi or the fragment permits mobile data.
 */
package com.dralatro.live.education.module.replay

import android.content.Context

import com.google.android.exoplayer2.DefaultLoadControl
import com.dralatro.live.education.util.Helper

private class ReplayLoadControlFactory(
        private val fragment: ReplayFragment
) : () -> DefaultLoadControl {

    override fun invoke(): DefaultLoadControl {
        return object : DefaultLoadControl(){
            // Keep buffering only on Wi-Fi unless mobile data is allowed
            override fun shouldContinueLoading(bufferedDurationUs: Long, playbackSpeed: Float): Boolean {
                if (super.shouldContinueLoading(bufferedDurationUs, playbackSpeed)) {
                    // Any network type string other than "WIFI" is treated as mobile here, so
                    // loading stops unless canUsingMobileData is true.
                    if (Helper.getNetworkType(fragment.context!!) == "WIFI" || fragment.canUsingMobileData) {
                        return true
                    }
                }
                return false
            }
        }
    }
}
