// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.upstream.DefaultDataSourceFactory): data source factory with a user agent.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }
}
