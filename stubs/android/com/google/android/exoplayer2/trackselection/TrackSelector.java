// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.trackselection.TrackSelector): track selector type.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
