// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.LoadControl): decides whether to keep buffering.
package com.google.android.exoplayer2;

public interface LoadControl {
    boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed);
}
