// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.source.MediaSource): a media item to prepare the player with; the stand-in keeps its Uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();

    final class MediaPeriodId {
        public final Object periodUid;

        public MediaPeriodId(Object periodUid) {
            this.periodUid = periodUid;
        }
    }
}
