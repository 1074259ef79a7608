/*
 * Adapts a SimpleExoPlayer to the ILivePlayer contract, playing either a live RTMP stream or a
 * replay URL (HLS or progressive) onto a TextureView. Both prepare methods create the player on
 * demand, attach the same listeners and autoplay, then prepare a source. The player's state
 * callbacks are turned into buffering, prepared, completion and error calls on every registered
 * listener. A live source is remembered so that an early end can be re-prepared up to three times,
 * while a replay carries a start position that is applied once a READY state reports a duration.
 * release() tears the player down and sets a flag so that late READY callbacks release again, and
 * a later prepare builds a fresh player.
 */
package com.dralatro.live.education.media

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.Surface
import android.view.TextureView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.google.android.exoplayer2.video.VideoRendererEventListener
import java.io.IOException
import net.butterflytv.rtmp_client.RtmpClient
import timber.log.Timber

/**
 * The context passed to ILivePlayer is also used to build the player and the replay data source
 * factory.
 */
class ExoMediaPlayer(mContext: Context) : ILivePlayer(mContext) {
    /**
     * Set only by preparePlayingLive and cleared by the replay prepare, stop and release, so
     * reConnect only ever re-prepares a live stream source.
     */
    var playingSource: MediaSource? = null//保存正在播放的mediasource
    /**
     * True from release() until the next prepare call; the READY callback checks it.
     */
    private var isReleased : Boolean = false
    /**
     * Counts re-prepares since the last prepare call. Each prepare method resets it to 0, and
     * reConnect stops once it reaches 3.
     */
    var retryCount = 0

    /**
     * Copied into playWhenReady when the player is created, so playback starts as soon as a source
     * is ready without a resume call.
     */
    val shouldAutoPlay = true
    /**
     * One meter instance feeds both the adaptive track selection and the replay data source
     * factory.
     */
    val bandwidthMeter: DefaultBandwidthMeter by lazy {
        DefaultBandwidthMeter()
    }
    val videoTrackSelectionFactory: AdaptiveTrackSelection.Factory by lazy {
        AdaptiveTrackSelection.Factory(bandwidthMeter)
    }
    /**
     * Reading this first time also creates the selection factory and meter; the same selector is
     * passed to any player rebuilt after release.
     */
    val trackSelector: DefaultTrackSelector by lazy {
        DefaultTrackSelector(videoTrackSelectionFactory)
    }

    val rtmpFactory: RtmpDataSourceFactory by lazy { RtmpDataSourceFactory() }
    /**
     * Live streams are read through the RTMP data source, and ExtractorMediaSource detects the
     * container from the stream data.
     */
    val dataSourceFactory: ExtractorMediaSource.Factory by lazy {
        ExtractorMediaSource.Factory(rtmpFactory)
    }

    /**
     * Used only by buildMediaSource for replay URLs, and built once from the context and the given
     * application name.
     */
    private val defaultDataSourceFactory: DefaultDataSourceFactory by lazy {
        DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "cn.dorvemex.live.education.air"), bandwidthMeter)
    }

    /**
     * Null before the first prepare and after release. Uses go through safe calls or a null check,
     * so calls in those states leave the player alone.
     */
    var mLivePlayer: SimpleExoPlayer? = null
    /**
     * Kept so that a player created later in a prepare method gets the view that was set before it
     * existed.
     */
    var texture : TextureView? = null
    private var mMediaSource: MediaSource? = null


    /**
     * Replay start position in milliseconds, or -1 when no seek is pending. It is set by
     * prepareReplayLive and consumed by a READY state with a positive duration.
     */
    private var mCurrLong :Long = -1

    /**
     * Translates ExoPlayer state changes into calls on the ILivePlayer listeners; the other
     * callbacks only log.
     */
    val eventListener: Player.EventListener = object : Player.EventListener {
        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
            Timber.i("ExoLivePlayer: onPlaybackParametersChanged")
        }

        override fun onSeekProcessed() {
            Timber.i("ExoLivePlayer: onSeekProcessed")
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
            Timber.i("ExoLivePlayer: onTracksChanged")
        }

        override fun onPlayerError(error: ExoPlaybackException?) {
            Timber.e("ExoLivePlayer: error occur" + ", error: ${error?.cause}")
            // Picks the exception that matches the error type so an RTMP failure can be
            // recognised; for another type or a null error it falls back to the cause.
            val e : Throwable? = when (error?.type) {
                ExoPlaybackException.TYPE_SOURCE -> error.sourceException
                ExoPlaybackException.TYPE_RENDERER -> error.rendererException
                ExoPlaybackException.TYPE_UNEXPECTED -> error.unexpectedException
                else -> error?.cause
            }
            if (e is RtmpClient.RtmpIOException) {
                Timber.e("ExoLivePlayer: RtmpIOException: ${e.errorCode}")
            }
            // Each registered listener receives two errors for one failure: open-failed first,
            // then IO error.
            for (listener in mEventListeners) {
                listener.key.onError(this@ExoMediaPlayer, ILivePlayer.ERROR_CODE_OPEN_FAILED)
                listener.key.onError(this@ExoMediaPlayer, ILivePlayer.ERROR_CODE_IO_ERROR)

            }
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            Timber.i("ExoLivePlayer: onLoadingChanged :  " + isLoading)
        }

        override fun onPositionDiscontinuity(reason: Int) {
            Timber.i("ExoLivePlayer: onPositionDiscontinuity :  " + reason)
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            Timber.i("ExoLivePlayer: onShuffleModeEnabledChanged :  " + shuffleModeEnabled)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> {
                    Timber.i("ExoLivePlayer: play idle")
                }
                // Buffering is reported each time the player enters this state, including after a
                // seek or a reConnect re-prepare.
                Player.STATE_BUFFERING -> {
                    Timber.i("ExoLivePlayer: buffering...")
                    for (listener in mEventListeners) {
                        listener.key.onBuffering(this@ExoMediaPlayer, true)
                    }
                }
                Player.STATE_READY -> {
                    if(isReleased) {//此回调为异步 可能release之后才触发
                        release()
                        return
                    }

                    Log.e("ExoDebug","STATE_READY duration ${mLivePlayer?.duration}")
                    Timber.i("ExoLivePlayer: buffered...")
                    Timber.d("ExoLivePlayer isReady ${mLivePlayer?.playWhenReady}")

                    // Buffering end and prepared are sent on every READY, so listeners see
                    // onPrepared again after each seek or rebuffer, always with 0 as the second
                    // argument.
                    for (listener in mEventListeners) {
                        listener.key.onBuffering(this@ExoMediaPlayer, false)
                    }
                    for (listener in mEventListeners) {
                        listener.key.onPrepared(this@ExoMediaPlayer, 0)
                    }
                    //回放时跳到指定位置
                    if (mCurrLong != (-1).toLong() && mLivePlayer != null && mLivePlayer!!.duration > 0) {
                        if (mCurrLong < mLivePlayer!!.duration) {//seek的值小于时长 去播放位置
                            mLivePlayer?.seekTo(mCurrLong)
                            Log.e("ExoDebug","seekTo duration ${mLivePlayer?.duration} long $mCurrLong")
                            // Clearing the position matters because the seek leads to another
                            // READY, which would otherwise seek again.
                            mCurrLong = -1
                        } else {//大于时长 说明结束 stop
                            mLivePlayer?.stop()
                            Log.e("ExoDebug","stop duration ${mLivePlayer?.duration} long $mCurrLong")
                            for (listener in mEventListeners) {
                                listener.key.onComplete(this@ExoMediaPlayer)
                            }
                            mCurrLong = -1
                        }
                    }

                }
                Player.STATE_ENDED -> {
                    Log.e("ExoDebug","STATE_ENDED duration ${mLivePlayer?.duration}  currentPosition ${mLivePlayer?.currentPosition}")
                    Timber.i("ExoLivePlayer: play ended")
                    // Counts as a real completion only when the duration is known and the position
                    // has reached it; a source whose duration is C.TIME_UNSET always takes the
                    // else branch and is treated as a broken connection.
                    if (mLivePlayer != null && mLivePlayer!!.duration != C.TIME_UNSET && mLivePlayer!!.currentPosition >= mLivePlayer!!.duration ) {
                        for (listener in mEventListeners) {
                            listener.key.onComplete(this@ExoMediaPlayer)
                        }
                    } else {
                        // reConnect acts only when playingSource is set, so for a replay this
                        // branch just reports the IO error. The error is sent whether or not a
                        // retry was made.
                        reConnect()
                        for (listener in mEventListeners) {
                            listener.key.onError(this@ExoMediaPlayer, ILivePlayer.ERROR_CODE_IO_ERROR)
                        }
                    }
                }
            }
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
        }

        override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
        }

    }
    /**
     * Forwards video size and first-frame events to the listeners.
     */
    val videoListener: VideoListener = object : VideoListener {
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            Timber.i("ExoLivePlayer: video size changed to ($width, $height)")
            for (listener in mEventListeners) {
                listener?.key?.onVideoSizeChanged(this@ExoMediaPlayer, width, height)
            }
        }

        override fun onRenderedFirstFrame() {
            Timber.i("ExoLivePlayer: the first video frame has been Rendered")
            for (listener in mEventListeners) {
                listener?.key?.onVideoRenderingStart(this@ExoMediaPlayer)
            }
        }
    }
    /**
     * Registered as the player's video debug listener; it only logs decoder, format and
     * dropped-frame events.
     */
    val videoDebugListener: VideoRendererEventListener = object : VideoRendererEventListener {
        override fun onVideoEnabled(counters: DecoderCounters?) {
        }

        override fun onDroppedFrames(count: Int, elapsedMs: Long) {
            Timber.i("ExoLivePlayer: (debug)onDroppedFrames :  " + count + " -- " +  elapsedMs)
        }

        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            Timber.i("ExoLivePlayer: (debug)video size changed to ($width, $height)")
        }

        override fun onVideoDecoderInitialized(decoderName: String?, initializedTimestampMs: Long, initializationDurationMs: Long) {
            Timber.i("ExoLivePlayer: (debug)onVideoDecoderInitialized :  " + decoderName + " -- " +  initializedTimestampMs + " -- " + initializationDurationMs)
        }

        override fun onVideoInputFormatChanged(format: Format?) {
            Timber.i("ExoLivePlayer: (debug)onVideoInputFormatChanged :  " + format)
        }

        override fun onRenderedFirstFrame(surface: Surface?) {
            Timber.i("ExoLivePlayer: (debug)the first video frame has been Rendered")
        }

        override fun onVideoDisabled(counters: DecoderCounters?) {
        }

    }
    /**
     * Registered as the audio debug listener and, like the video one, only logs.
     */
    val audioDebugListener: AudioRendererEventListener = object : AudioRendererEventListener {
        override fun onAudioEnabled(counters: DecoderCounters?) {
        }

        override fun onAudioSinkUnderrun(bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long) {
            Timber.i("ExoLivePlayer: (debug)onAudioSinkUnderrun :  " + bufferSize + " -- " +  bufferSizeMs + " -- " +  elapsedSinceLastFeedMs)
        }

        override fun onAudioInputFormatChanged(format: Format?) {
            Timber.i("ExoLivePlayer: (debug)onAudioInputFormatChanged :  " + format)
        }

        override fun onAudioSessionId(audioSessionId: Int) {
            Timber.i("ExoLivePlayer: (debug)onAudioSessionId :  " + audioSessionId)
        }

        override fun onAudioDecoderInitialized(decoderName: String?, initializedTimestampMs: Long, initializationDurationMs: Long) {
            Timber.i("ExoLivePlayer: (debug)onAudioDecoderInitialized :  " + decoderName + " -- " + initializedTimestampMs + " -- " + initializationDurationMs)
        }

        override fun onAudioDisabled(counters: DecoderCounters?) {
        }

    }

    /**
     * Handler() with no arguments binds to the Looper of the thread creating this object, so
     * construction must happen on a Looper thread. Live media sources post their events through
     * it.
     */
    val mainHandler = Handler()
    /**
     * Attached only to live RTMP sources. Every callback only logs, so load errors reach the
     * ILivePlayer listeners only through onPlayerError or the end-state handling.
     */
    val mediaSourceEventListener: MediaSourceEventListener = object : MediaSourceEventListener {
        override fun onMediaPeriodCreated(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        }

        override fun onMediaPeriodReleased(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        }

        override fun onReadingStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        }

        override fun onLoadStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo?, mediaLoadData: MediaSourceEventListener.MediaLoadData?) {
            Timber.i("ExoLivePlayer: (MediaSource)onLoadStarted ")
        }

        override fun onLoadCompleted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo?, mediaLoadData: MediaSourceEventListener.MediaLoadData?) {
            Timber.i("ExoLivePlayer: (MediaSource)onLoadCompleted ")
        }

        override fun onLoadCanceled(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo?, mediaLoadData: MediaSourceEventListener.MediaLoadData?) {
            Timber.i("ExoLivePlayer: (MediaSource)onLoadCanceled ")
        }

        override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo?, mediaLoadData: MediaSourceEventListener.MediaLoadData?, error: IOException?, wasCanceled: Boolean) {
            Timber.i("ExoLivePlayer: (MediaSource)onLoadError : $error" + " -- " +  wasCanceled)
        }

        override fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, mediaLoadData: MediaSourceEventListener.MediaLoadData?) {
            Timber.i("ExoLivePlayer: (MediaSource)onDownstreamFormatChanged ")
        }

        override fun onUpstreamDiscarded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, mediaLoadData: MediaSourceEventListener.MediaLoadData?) {
            Timber.i("ExoLivePlayer: (MediaSource)onUpstreamDiscarded ")
        }
    }


    /**
     * Re-prepares the saved live source on the existing player, at most three times per prepare
     * call: retryCount values 0, 1 and 2 each allow a retry, and from 3 on calls do nothing.
     */
    fun reConnect() {
        playingSource?.let {
            if (retryCount < 3) {
                mLivePlayer?.prepare(it)
                retryCount += 1
            }
        }
    }


    /**
     * Only logs; rendering goes through the TextureView given to setTextureView.
     */
    override fun attachSurfaceTexture(holder: SurfaceTexture?) {
        Timber.d("attachSurfaceTexture: $holder")
    }

    /**
     * A null view is stored but not pushed to a running player. A non-null one is attached at once
     * if the player exists, and otherwise when a prepare method creates it.
     */
    override fun setTextureView(textureView: TextureView?) {
        Timber.d("setTextureView: $textureView")
        texture = textureView
        if (texture != null) {
            mLivePlayer?.setVideoTextureView(textureView)
        }
    }


    /**
     * Reuses a live player if one exists, otherwise builds one with the same listeners and
     * autoplay as preparePlayingLive.
     */
    override fun prepareReplayLive(replayUrl: String, mCurrLong: Long) {
        isReleased = false
        if (null == mLivePlayer) {
            mLivePlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector)
            mLivePlayer?.let {
                it.addListener(eventListener)
                it.addVideoListener(videoListener)
                it.addAudioDebugListener(audioDebugListener)
                it.addVideoDebugListener(videoDebugListener)
                it.playWhenReady = shouldAutoPlay
            }
            mLivePlayer?.setVideoTextureView(texture)
        }
        val uri : Uri = Uri.parse(replayUrl)
        mMediaSource = buildMediaSource(uri)
        // Clearing the saved source keeps reConnect from re-preparing a replay.
        playingSource = null
        mLivePlayer?.prepare(mMediaSource)
        // The start position is stored after prepare; the READY callback that reads it is
        // delivered after this method has returned, not from within prepare.
        this.mCurrLong = mCurrLong
        retryCount = 0
    }

    override fun preparePlayingLive(streamURL: String) {
        Timber.d("preparePlayingLive")
        // A prepare after release() builds a new player, so the stream plays again.
        isReleased = false
        if (mLivePlayer == null) {
            mLivePlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector)
            mLivePlayer?.let {
                it.addListener(eventListener)
                it.addVideoListener(videoListener)
                it.addAudioDebugListener(audioDebugListener)
                it.addVideoDebugListener(videoDebugListener)
                it.playWhenReady = shouldAutoPlay
            }
            mLivePlayer?.setVideoTextureView(texture)
        }
        // The source reports load events to mediaSourceEventListener through mainHandler. Saving
        // it in playingSource is what lets reConnect retry this stream after an unexpected end.
        val source = dataSourceFactory.createMediaSource(Uri.parse(streamURL), mainHandler, mediaSourceEventListener)
        mLivePlayer?.prepare(source)
        playingSource = source
        retryCount = 0
    }

    /**
     * Util.inferContentType classifies the URI. HLS gets an HLS source, and every other type, DASH
     * and smooth streaming included, falls back to a progressive source. For example, a path
     * ending in .m3u8 becomes HLS and one ending in .mp4 becomes progressive.
     */
    @SuppressLint("SwitchIntDef")
    private fun buildMediaSource(uri: Uri): MediaSource {
        val type: Int = Util.inferContentType(uri)
        return when (type) {
            C.TYPE_HLS -> HlsMediaSource.Factory(
                    defaultDataSourceFactory).createMediaSource(uri)
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(defaultDataSourceFactory)
                    .createMediaSource(uri)
            else -> ProgressiveMediaSource.Factory(defaultDataSourceFactory)
                    .createMediaSource(uri)
        }
    }

    /**
     * Only flips playWhenReady. The source and position stay loaded, and isPlaying reports false
     * while paused.
     */
    override fun pausePlayingLive() {
        mLivePlayer?.playWhenReady = false
    }

    override fun resumePlayingLive() {
        mLivePlayer?.playWhenReady = true
    }

    /**
     * stop(true) resets the player and drops its source but keeps the instance, so a later prepare
     * reuses it. Clearing playingSource stops reConnect from reviving the stream.
     */
    override fun stopPlayingLive() {
        Timber.i("ExoLivePlayer: stopPlayingLive")
        mLivePlayer?.stop(true)
        playingSource = null
    }

    /**
     * isReleased is set first so a READY callback still in flight releases again instead of
     * resuming. After this the player is null, and a later prepare builds a new one and plays
     * again.
     */
    override fun release() {
        isReleased = true
        Timber.i("release")
        mLivePlayer?.release()
        playingSource = null
        // Once mLivePlayer is null, a repeated release() from the READY callback finds no player
        // to act on.
        mLivePlayer?.removeListener(eventListener)
        mLivePlayer?.removeVideoListener(videoListener)
        mLivePlayer?.removeVideoDebugListener(videoDebugListener)
        mLivePlayer?.removeAudioDebugListener(audioDebugListener)
        mLivePlayer = null
    }

    /**
     * True only when the player exists, has reached READY and is set to play. Buffering, ended,
     * idle or paused playback all give false.
     */
    override fun isPlaying(): Boolean {
        return mLivePlayer?.playbackState==Player.STATE_READY&&mLivePlayer!=null&&mLivePlayer!!.playWhenReady
    }


}
