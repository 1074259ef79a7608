// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.ui.PlayerControlView): only its visibility listener type.
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {
    private PlayerControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
