// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.upstream.DataSource): where media bytes come from (type only: the stand-in reads none).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
