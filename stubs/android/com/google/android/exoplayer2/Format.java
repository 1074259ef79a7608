// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.Format): a media format (type only; the stand-in decodes nothing).
package com.google.android.exoplayer2;

public final class Format {
}
