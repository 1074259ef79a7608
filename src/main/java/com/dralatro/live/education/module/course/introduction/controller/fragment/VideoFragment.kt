/*
 * Plays one video URL with ExoPlayer inside a fragment. Arguments set the URL, whether it plays on
 * resume and whether a fullscreen button opens VideoActivity. Player state callbacks drive the
 * loading spinner and stop a one-shot watchdog started on resume, which re-prepares the player if
 * it has not become ready after about four seconds. Errors open a retry dialog or a Wi-Fi settings
 * dialog, and both retry and the watchdog reuse mMediaSource and mCurrPosition. Custom controls
 * seek by relative offsets and cycle through playback speeds, and the player, the network receiver
 * and the watchdog are released in onDestroy.
 */
package com.dralatro.live.education.module.course.introduction.controller.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.itemview.CustomExoLayout
import com.dralatro.live.education.itemview.CustomExoPlayerView
import com.dralatro.live.education.module.course.introduction.controller.activity.VideoActivity
import com.dralatro.live.education.util.AppHelper
import com.dralatro.live.education.util.BoyNetworkReceiver
import com.dralatro.live.education.widget.LiveAlertDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

/**
 * These keys match the literal strings that newInstance writes and onCreate reads.
 */
private const val ARG_VIDEO_URL = "video_url"
private const val ARG_AUTO_PLAY = "auto_play"
private const val ARG_FULLSCREEN = "fullscreen"

class VideoFragment : Fragment(), BoyNetworkReceiver.NetworkChangedOnConnectivityListener {
    /**
     * Playback position saved on an error or by the watchdog; retry seeks back to it after
     * re-preparing.
     */
    private var mCurrPosition: Long = 0
    /**
     * Kept so that retry and the watchdog can re-prepare the same source without building it
     * again.
     */
    private var mMediaSource: MediaSource? = null
    /**
     * At most one dialog is tracked; each new tip dismisses the previous one before it is shown.
     */
    private var mNetworkDialog: LiveAlertDialog? = null
    private var mPlayWhenReady: Boolean = false
    private var mPlayer: SimpleExoPlayer? = null
    private var mShowFullscrees: Boolean = false
    /**
     * The same meter instance goes to the adaptive track selection and to the data source factory.
     */
    private val bandwidthMeter by lazy {
        DefaultBandwidthMeter()
    }
    private val videoTrackSelectionFactory by lazy {
        AdaptiveTrackSelection.Factory(bandwidthMeter)
    }
    private val trackSelector by lazy {
        DefaultTrackSelector(videoTrackSelectionFactory)
    }
    private val defaultDataSourceFactory by lazy {
        // The user agent is built from the context and a fixed application string.
        DefaultDataSourceFactory(context,
            Util.getUserAgent(context, "cn.dorvemex.live.education.air"),
            bandwidthMeter)
    }

    /**
     * Rates the speed button cycles through; speedMap supplies the label shown for each rate.
     */
    private val speedList = arrayListOf(0.6f, 0.8f, 1f, 1.2f, 1.4f, 1.8f)
    private val speedMap = hashMapOf(0.6f to "X0.5", 0.8f to "X0.75", 1f to "X1.0", 1.2f to "X1.25", 1.4f to "X1.5", 1.8f to "X2.0")
    private var speed = 1f
    private var pitch = 1f
    /**
     * Last state reported by the player; onResume reads it to decide whether to start the
     * watchdog.
     */
    private var mPlaybackState: Int = Player.STATE_IDLE
    internal var mUrl = ""
    private var mAutoPlay: Boolean = true


    var onSeekListener = object : CustomExoLayout.PlayGroupListener {
        override fun onSeek(progress: Long) {
            mPlayer?.let {
                // The offset is relative to the current position and clamped to the media. For
                // example, at 5000 ms a progress of -8000 gives -3000, which becomes 0.
                var seekPosition = it.currentPosition + progress
                if (seekPosition < 0) {
                    seekPosition = 0
                } else if (seekPosition > it.duration) {
                    seekPosition = it.duration
                }
                it.seekTo(seekPosition)
            }
        }

        // The flag is ignored; this callback only starts playback.
        override fun provision(state: Boolean) {
            start()
        }
    }

    private val mEventListener = object : Player.EventListener {
        override fun onSeekProcessed() {}

        override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {}

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            mPlaybackState = playbackState
            mPlayWhenReady = playWhenReady
            // Writes the reported flag back into the player, so the player and mPlayWhenReady stay
            // equal.
            mPlayer?.playWhenReady = mPlayWhenReady
            when (mPlaybackState) {
                // The spinner shows while the player is idle or buffering and hides once it is
                // ready or has ended.
                Player.STATE_IDLE, Player.STATE_BUFFERING -> {
                    view?.findViewById<ProgressBar>(R.id.view_loading)?.visibility = View.VISIBLE
                }
                Player.STATE_READY, Player.STATE_ENDED -> {
                    view?.findViewById<ProgressBar>(R.id.view_loading)?.visibility = View.GONE
                    // Reaching ready or ended cancels the watchdog, because playback no longer
                    // needs a re-prepare.
                    observeReset()

                }
            }

        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {}

        override fun onLoadingChanged(isLoading: Boolean) {}

        override fun onPlayerError(error: ExoPlaybackException?) {
            // Saves the position before any dialog opens, so retry can resume from the same point.
            mCurrPosition = mPlayer?.currentPosition ?: 0
            when (error?.type) {
                // Source errors, which include failed loads over the network, point the user to
                // Wi-Fi settings; every other error type offers a plain retry.
                ExoPlaybackException.TYPE_SOURCE -> {
                    showNetworkTip()
                }
                else -> {
                    showErrorTip()
                }
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {}

        override fun onRepeatModeChanged(repeatMode: Int) {}

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

        override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {}
    }

    private fun isPlaying(): Boolean {
        // Counts as playing only when the player is ready and set to play; buffering or paused
        // returns false.
        return  mPlayer != null && mPlayer!!.playbackState == Player.STATE_READY
                && mPlayer != null &&mPlayer!!.playWhenReady
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, the defaults stay in effect: an empty URL, auto play on and no
        // fullscreen button.
        arguments?.let {
            mUrl = it.getString("video_url") ?: ""
            mAutoPlay = it.getBoolean("auto_play")
            mShowFullscrees = it.getBoolean("fullscreen")
        }
    }

    private var netStatusReceiver: BoyNetworkReceiver? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the view is created again on the same fragment, the previous receiver is unregistered
        // and the old player released first, so two of each never run.
        netStatusReceiver?.unregister(context!!)
        mPlayer?.release()
        netStatusReceiver = BoyNetworkReceiver().apply {
            register(context!!)
            setOnConnectivityListener(this@VideoFragment)
        }
        // Without auto play, the root background becomes white.
        if (!mAutoPlay) {
            requireView().findViewById<RelativeLayout>(R.id.rl_root)
                .setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
        initPlayer()
    }

    private fun initPlayer() {
        val uri = Uri.parse(mUrl)
        mMediaSource = buildMediaSource(uri)
        // prepare starts loading the source, but play-when-ready stays false until start runs, in
        // onResume or from a control.
        mPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector).apply {
            addListener(mEventListener)
            prepare(mMediaSource)
        }
        requireView().findViewById<CustomExoPlayerView>(R.id.player_view).apply {
            player = mPlayer
            // On mobile data, the controls do not show by themselves.
            controllerAutoShow = !AppHelper.isUsingMobileData(context)
        }
        requireView().findViewById<CustomExoLayout>(R.id.layout_play_view).apply {
            seekListener = onSeekListener
        }
        requireView().findViewById<TextView>(R.id.exo_speed).apply {
            setOnClickListener {
                val maxIndex = speedList.size - 1
                // Moves to the next rate and wraps to the first. From 1.8 the index goes 5 to 6,
                // which is past 5, so it resets to 0 and 0.6. A rate missing from the list gives
                // -1, so the cycle starts at index 0.
                var index = speedList.indexOf(speed)
                index++

                if (index > maxIndex) {
                    index = 0
                }
                speed = speedList[index]
                mPlayer?.playbackParameters = PlaybackParameters(speed, pitch)
                (it as TextView).text = speedMap[speed]
            }
            text = speedMap[speed]
        }
        requireView().findViewById<ImageView>(R.id.exo_fullscreen).apply {
            visibility = if (mShowFullscrees) View.VISIBLE else View.GONE
            setOnClickListener {
                // Pauses here before VideoActivity opens with the same URL, so the two players do
                // not play at once.
                pause()
                Intent(context, VideoActivity::class.java).let {
                    it.putExtra("video_link", mUrl)
                    context?.startActivity(it)
                }
            }
        }

    }

    @SuppressLint("SwitchIntDef")
    private fun buildMediaSource(mediaUri: Uri): MediaSource {
        // The type is inferred from the URI. HLS gets an HLS source; every other type, including
        // unknown ones, gets a progressive source.
        val type = Util.inferContentType(mediaUri)
        return when (type) {
            C.TYPE_HLS -> HlsMediaSource.Factory(defaultDataSourceFactory).createMediaSource(mediaUri)
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(mediaUri)
            else -> ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(mediaUri)
        }
    }


    private fun showErrorTip() {
        try {
            context?.let {
                // If playback is already running, the error dialog is not shown.
                if (isPlaying()) {
                    return
                }
                mNetworkDialog?.dismiss()
                mNetworkDialog = null
                mNetworkDialog = LiveAlertDialog.Builder(it).apply {
                    message = getString(R.string.net_error)
                    positiveText = getString(R.string.retry)
                    // Retry re-prepares the player at the saved position and then dismisses the
                    // dialog.
                    onPositive = {
                        retry()
                    }
                    negativeText = getString(R.string.network_remind_cancel)
                    onNegative = {}
                    hideSystemUI = false
                }.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showNetworkTip() {
        try {
            context?.let {
                mNetworkDialog?.dismiss()
                mNetworkDialog = null
                mNetworkDialog = LiveAlertDialog.Builder(it).apply {
                    message = getString(R.string.connectivity_tip)
                    positiveText = getString(R.string.go_to_settings)
                    // The positive button opens the system Wi-Fi settings; playback is not retried
                    // from this dialog.
                    onPositive = {
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                    negativeText = getString(R.string.network_remind_cancel)
                    onNegative = {}
                    hideSystemUI = false
                }.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun retry() {
        mPlayer?.let {
            // prepare is needed again after an error; seeking to the saved position then restores
            // progress, and start sets the player to play.
            it.prepare(mMediaSource)
            it.seekTo(mCurrPosition)
            start()
        }
        mNetworkDialog?.dismiss()

    }

    override fun onNetworkWiFiEnable() {
        mPlayer?.let {
            // When Wi-Fi returns, a retry runs only if the player is idle, which is the state
            // after an error; a player that is playing is left alone.
            if (it.playbackState == Player.STATE_IDLE) {
                retry()
            }
        }
    }

    override fun onNetworkDisable() {}

    override fun onNetworkMobileEnable() {}

    fun pause() {
        // pause and start share one flag with the event listener, so every change reaches both the
        // field and the player.
        mPlayWhenReady = false
        mPlayer?.playWhenReady = mPlayWhenReady
    }

    fun start() {
        mPlayWhenReady = true
        mPlayer?.playWhenReady = mPlayWhenReady
    }


    override fun onPause() {
        super.onPause()
        // Playback stops whenever the fragment pauses; onResume starts it again only when auto
        // play is set.
        pause()
    }


    override fun onResume() {
        super.onResume()
        // Playback resumes automatically only when auto_play was set; the stall watchdog starts on
        // resume unless the player is already ready or ended.
        if (mAutoPlay) {
            start()
        }
        if (mPlaybackState != Player.STATE_READY && mPlaybackState != Player.STATE_ENDED) {
            observeError()
        }
    }


    private var disposable: Disposable? = null

    // Re-prepares the player at its current position if it has not become ready after a few seconds
    private fun observeError() {
        // The interval ticks at once and then every second. delay reaches 4 on the tick at 3 s,
        // and on the tick at 4 s the player re-prepares at its position. The subscription then
        // disposes itself, so this happens at most once per call.
        var delay = 0
        // Any running watchdog is cancelled first, so only one interval is ever active.
        observeReset()
        this.disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy {
                if (delay > 3) {
                    mCurrPosition = mPlayer?.currentPosition ?: 0
                    mPlayer?.prepare(mMediaSource)
                    mPlayer?.seekTo(mCurrPosition)
                    delay = 0
                    this@VideoFragment.disposable?.disposeIfNot()
                    this@VideoFragment.disposable = null
                } else {
                    delay++
                }
            }
    }

    private fun observeReset() {
        // Cancels the watchdog; calling this with none running does nothing.
        this@VideoFragment.disposable?.disposeIfNot()
        this@VideoFragment.disposable = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player, removes the listener, unregisters the network receiver and cancels
        // the watchdog, so no callback reaches the destroyed fragment.
        mPlayer?.let {
            it.release()
            it.removeListener(mEventListener)
        }
        netStatusReceiver?.unregister(context!!)
        observeReset()
    }

    companion object {

        @JvmStatic
        fun newInstance(url: String, autoPlay: Boolean = true, showFullscreen: Boolean = false): VideoFragment {
            // Stores the URL and the two flags in the arguments bundle, which onCreate reads back.
            return VideoFragment().apply {
                arguments = Bundle().apply {
                    putString("video_url", url)
                    putBoolean("auto_play", autoPlay)
                    putBoolean("fullscreen", showFullscreen)
                }
            }
        }
    }

}
