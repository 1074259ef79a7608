// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.decoder.DecoderCounters): decoder statistics (type only).
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
