/*
 * Supplies a fresh ExoPlayer DefaultBandwidthMeter each time this singleton function object is
 * invoked.
 */
package com.dralatro.live.education.module.replay

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

private object BandwidthMeterFactory : () -> DefaultBandwidthMeter {

    override fun invoke(): DefaultBandwidthMeter {
        return DefaultBandwidthMeter()
    }
}
