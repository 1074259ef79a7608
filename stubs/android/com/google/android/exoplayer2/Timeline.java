// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.Timeline): the media structure; the stand-in only has the empty one.
package com.google.android.exoplayer2;

public abstract class Timeline {
    public static final Timeline EMPTY = new Timeline() {
    };
}
