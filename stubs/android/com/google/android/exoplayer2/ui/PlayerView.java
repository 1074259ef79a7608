// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.ui.PlayerView): a FrameLayout holding the player; its child views act as the controller, shown and hidden by touch and timeout.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    private Player player;
    private int controllerShowTimeoutMs = 5000;
    private boolean controllerHideOnTouch = true;
    private boolean controllerAutoShow = true;
    private boolean controllerVisible = true;
    private PlayerControlView.VisibilityListener controllerVisibilityListener;
    private final Runnable hideAction = this::hideController;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
        // Shows the controller for any non-null player here, while ExoPlayer's auto-show also
        // weighs playback state and ad playback.
        if (player != null && controllerAutoShow) showController();
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    /** 0 or less keeps the controller shown until a touch hides it. */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
        if (controllerVisible) scheduleHide();
    }

    public boolean getControllerHideOnTouch() {
        return controllerHideOnTouch;
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    public boolean getControllerAutoShow() {
        return controllerAutoShow;
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    public PlayerControlView.VisibilityListener getControllerVisibilityListener() {
        return controllerVisibilityListener;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controllerVisibilityListener = listener;
    }

    public void showController() {
        setControllerVisible(true);
        scheduleHide();
    }

    public void hideController() {
        removeCallbacks(hideAction);
        setControllerVisible(false);
    }

    private void scheduleHide() {
        removeCallbacks(hideAction);
        if (controllerShowTimeoutMs > 0) postDelayed(hideAction, controllerShowTimeoutMs);
    }

    private void setControllerVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        // Every child view is shown or hidden here, unlike ExoPlayer, which toggles only its
        // controller view and leaves the video surface and overlays visible.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(visibility);
        if (controllerVisible != visible) {
            controllerVisible = visible;
            if (controllerVisibilityListener != null) controllerVisibilityListener.onVisibilityChange(visibility);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (player == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        if (!controllerVisible) showController();
        else if (controllerHideOnTouch) hideController();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideAction);
        super.onDetachedFromWindow();
    }
}
