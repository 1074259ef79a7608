// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.upstream.DefaultBandwidthMeter): bandwidth meter (type only).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
