// Stand-in for the Aliyun player SDK (com.aliyun.player.AliPlayer): a player that decodes nothing; it goes through the states (initialized, prepared, started...) and tells its listeners.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;

public class AliPlayer implements IPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerConfig config = new PlayerConfig();
    private boolean autoPlay;
    private UrlSource source;
    private SurfaceHolder display;
    private int state = idle;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnPreparedListener onPreparedListener;
    private OnLoadingStatusListener onLoadingStatusListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnTrackChangedListener onTrackChangedListener;
    private OnStateChangedListener onStateChangedListener;

    AliPlayer() {
    }

    public PlayerConfig getConfig() { return config; }

    public void setConfig(PlayerConfig config) { this.config = config; }

    /**
     * Ignored here. The SDK's enableLog switches its native logging on or off.
     */
    public void enableLog(boolean enable) {
    }

    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    public void setDataSource(UrlSource source) {
        this.source = source;
        setState(initalized);
    }

    public void prepare() {
        if (source == null) return;
        handler.post(() -> {
            if (onLoadingStatusListener != null) onLoadingStatusListener.onLoadingBegin();
            setState(prepared);
            if (onPreparedListener != null) onPreparedListener.onPrepared();
            if (onLoadingStatusListener != null) onLoadingStatusListener.onLoadingEnd();
            if (autoPlay) setState(started);
        });
    }

    public void start() {
        if (state == prepared || state == paused || state == stopped) setState(started);
    }

    public void stop() {
        if (state != idle) setState(stopped);
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        source = null;
        setState(idle);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        source = null;
        display = null;
        state = idle;
        onStateChangedListener = null;
    }

    public void setDisplay(SurfaceHolder holder) { display = holder; }

    /**
     * Draws nothing, since no frame exists. The SDK's redraw refreshes the picture on the display
     * surface.
     */
    public void redraw() {
    }

    /** Every index is taken: no stream is decoded, so there is nothing to refuse. */
    public void selectTrack(int index) {
        handler.post(() -> {
            if (onTrackChangedListener != null) onTrackChangedListener.onChangedSuccess(new TrackInfo(index));
        });
    }

    public void setOnCompletionListener(OnCompletionListener l) { onCompletionListener = l; }

    public void setOnErrorListener(OnErrorListener l) { onErrorListener = l; }

    public void setOnPreparedListener(OnPreparedListener l) { onPreparedListener = l; }

    public void setOnLoadingStatusListener(OnLoadingStatusListener l) { onLoadingStatusListener = l; }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekCompleteListener = l; }

    public void setOnTrackChangedListener(OnTrackChangedListener l) { onTrackChangedListener = l; }

    public void setOnStateChangedListener(OnStateChangedListener l) { onStateChangedListener = l; }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        if (onStateChangedListener != null) onStateChangedListener.onStateChanged(newState);
    }
}
