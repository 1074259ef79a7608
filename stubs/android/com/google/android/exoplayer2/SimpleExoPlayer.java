// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.SimpleExoPlayer): a player that decodes nothing; prepare goes BUFFERING then READY, the position runs on the clock while playing, listeners hear every change. An HTTP source is read as an HLS playlist: a finished one (#EXT-X-ENDLIST) gives the length and plays to ENDED; a live one is read again every target duration and ends as ExoPlayer reports it (ENDED when the list is finished, the source's error when it can't be read).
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {

    private final Handler handler;
    private final Set<EventListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Video and debug listeners are only held and never called, whereas ExoPlayer reports video
     * size, first frame and decoder events to them.
     */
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

    /**
     * The view is only held; nothing is rendered to it.
     */
    public void setVideoTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    /** Starts from position 0: BUFFERING now, READY on the next turn of the looper (an HTTP source once it is read). */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        handler.removeCallbacksAndMessages(null);
        setPosition(0);
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        // Only the plain http scheme is read as a playlist; https and every other source become
        // READY on the next turn with unknown length, whereas ExoPlayer loads them.
        if (mediaSource != null && "http".equals(String.valueOf(mediaSource.getUri().getScheme()))) {
            load(mediaSource, true);
        } else {
            handler.post(this::becomeReady);
        }
    }

    /** Reads the source off the looper; a live playlist is read again after its target duration. */
    private void load(MediaSource source, boolean first) {
        new Thread(() -> {
            Playlist list = Playlist.read(source.getUri().toString());
            handler.post(() -> {
                if (this.mediaSource != source || playbackState == STATE_IDLE) return;
                if (list.error != null) {
                    handler.removeCallbacksAndMessages(null);
                    ExoPlaybackException error = ExoPlaybackException.createForSource(list.error);
                    for (EventListener listener : listeners) listener.onPlayerError(error);
                    setState(STATE_IDLE);
                } else if (first) {
                    if (list.ended) durationMs = (long) (list.seconds * 1000);
                    becomeReady();
                    scheduleEnd();
                } else if (list.ended) {
                    setState(STATE_ENDED);
                }
                if (list.live && playbackState != STATE_IDLE && playbackState != STATE_ENDED) {
                    handler.postDelayed(() -> load(source, false), (long) (list.targetSeconds * 1000));
                }
            });
        }).start();
    }

    /** What a read of an HTTP source found: a playlist's summed #EXTINF, whether it is finished, or the error. */
    private static final class Playlist {
        IOException error;
        boolean live, ended;
        double seconds, targetSeconds = 2;

        static Playlist read(String url) {
            Playlist list = new Playlist();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    list.live |= line.startsWith("#EXTM3U");
                    if (line.startsWith("#EXTINF:")) list.seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                    if (line.startsWith("#EXT-X-TARGETDURATION:")) list.targetSeconds = Double.parseDouble(line.substring(22));
                    list.ended |= line.startsWith("#EXT-X-ENDLIST");
                }
            } catch (IOException e) {
                list.error = e;
            }
            list.live &= !list.ended;
            return list;
        }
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
