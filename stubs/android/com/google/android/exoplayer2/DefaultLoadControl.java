// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.DefaultLoadControl): buffers up to 50 s ahead.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
    public static final int DEFAULT_MAX_BUFFER_MS = 50000;

    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
        return bufferedDurationUs < DEFAULT_MAX_BUFFER_MS * 1000L;
    }
}
