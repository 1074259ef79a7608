// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.upstream.TransferListener): told of data transfers (type only).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
