// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory): RTMP data source factory (type only).
package com.google.android.exoplayer2.ext.rtmp;

import com.google.android.exoplayer2.upstream.DataSource;

public final class RtmpDataSourceFactory implements DataSource.Factory {
}
