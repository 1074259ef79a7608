// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.upstream.BandwidthMeter): bandwidth estimate (type only).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
