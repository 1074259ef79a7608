// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.SimpleExoPlayer): a player that decodes nothing; prepare goes BUFFERING then READY, the position runs on the clock while playing, listeners hear every change. An HLS source's playlist is read for its length (#EXTINF sum of an #EXT-X-ENDLIST list); playing reaches ENDED there.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {

    private final Handler handler;
    private final Set<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Set<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private final Set<VideoRendererEventListener> videoDebugListeners = new CopyOnWriteArraySet<>();
    private final Set<AudioRendererEventListener> audioDebugListeners = new CopyOnWriteArraySet<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private MediaSource mediaSource;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private TextureView textureView;
    private long positionMs;
    private long positionSetAt;
    private long durationMs = C.TIME_UNSET;
    private final Runnable end = this::reachEnd;

    SimpleExoPlayer(Context context) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListeners.add(listener);
    }

    public void removeVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListeners.remove(listener);
    }

    public void addAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListeners.add(listener);
    }

    public void removeAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListeners.remove(listener);
    }

    public void setVideoTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    /** Starts from position 0: BUFFERING now, READY on the next turn of the looper. */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        handler.removeCallbacksAndMessages(null);
        setPosition(0);
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        if (mediaSource != null && "http".equals(String.valueOf(mediaSource.getUri().getScheme()))
                && String.valueOf(mediaSource.getUri().getPath()).endsWith(".m3u8")) {
            new Thread(() -> {
                long length = playlistLength(mediaSource.getUri().toString());
                handler.post(() -> {
                    if (this.mediaSource != mediaSource) return;
                    durationMs = length;
                    becomeReady();
                    scheduleEnd();
                });
            }).start();
        } else {
            handler.post(this::becomeReady);
        }
    }

    /** The summed #EXTINF of a finished playlist in ms; TIME_UNSET if it can't be read or is live. */
    private static long playlistLength(String url) {
        double seconds = 0;
        boolean ended = false;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                ended |= line.startsWith("#EXT-X-ENDLIST");
            }
        } catch (Exception e) {
            return C.TIME_UNSET;
        }
        return ended ? (long) (seconds * 1000) : C.TIME_UNSET;
    }

    /** Plays on to ENDED when the length is known. */
    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (playbackState == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
            handler.postDelayed(end, (long) (Math.max(0, durationMs - getCurrentPosition()) / playbackParameters.speed));
        }
    }

    private void reachEnd() {
        if (playbackState != STATE_READY || durationMs == C.TIME_UNSET) return;
        setPosition(durationMs);
        setState(STATE_ENDED);
    }

    private void becomeReady() {
        if (mediaSource != null && playbackState == STATE_BUFFERING) setState(STATE_READY);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        setPosition(getCurrentPosition());
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void seekTo(long positionMs) {
        setPosition(Math.max(0, durationMs != C.TIME_UNSET ? Math.min(positionMs, durationMs) : positionMs));
        for (EventListener listener : listeners) listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        if (playbackState == STATE_IDLE) return;
        setState(STATE_BUFFERING);
        handler.post(() -> {
            becomeReady();
            for (EventListener listener : listeners) listener.onSeekProcessed();
        });
    }

    @Override
    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            long at = positionMs + (long) ((SystemClock.elapsedRealtime() - positionSetAt) * playbackParameters.speed);
            return durationMs != C.TIME_UNSET ? Math.min(at, durationMs) : at;
        }
        return positionMs;
    }

    /** The playlist's length; unknown for anything else (nothing is decoded). */
    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return Timeline.EMPTY;
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        setPosition(getCurrentPosition());
        this.playbackParameters = playbackParameters != null ? playbackParameters : PlaybackParameters.DEFAULT;
        scheduleEnd();
        for (EventListener listener : listeners) listener.onPlaybackParametersChanged(this.playbackParameters);
    }

    public void stop() {
        stop(false);
    }

    public void stop(boolean reset) {
        handler.removeCallbacksAndMessages(null);
        setPosition(reset ? 0 : getCurrentPosition());
        if (reset) mediaSource = null;
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        mediaSource = null;
        textureView = null;
        playbackState = STATE_IDLE;
    }

    private void setPosition(long positionMs) {
        this.positionMs = positionMs;
        positionSetAt = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        if (playbackState == state) return;
        setPosition(getCurrentPosition());
        playbackState = state;
        scheduleEnd();
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }
}
