// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.trackselection.DefaultTrackSelector): track selector (type only).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
