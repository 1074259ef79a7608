/*
 * Reacts to ExoPlayer events for the replay screen by reading and writing the owning
 * ReplayFragment's views and fields. State changes toggle the loading indicators and keep the
 * screen awake. In full screen they also tune the controller. At the end of the video they stop
 * the presenter's message publishing and show either the preview-limit dialog or a replay/exit
 * dialog. On an error the player is rebuilt if the network is reachable; otherwise a connectivity
 * receiver is registered once on the fragment to rebuild it later. Position jumps restart the
 * presenter's publishing and position listening.
 */
package com.dralatro.live.education.module.replay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.dralatro.live.education.R
import com.dralatro.live.education.itemview.CustomExoPlayerView
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.widget.LiveAlertDialog

import timber.log.Timber

class ReplayEventListener(
        private val fragment: ReplayFragment
) : Player.EventListener {

    override fun onLoadingChanged(isLoading: Boolean) {
        // do nothing
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
        // do nothing
    }

    override fun onSeekProcessed() {
        // do nothing
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
        // do nothing
    }

    /**
     * Views are looked up through requireView on every callback, so each state change assumes the
     * fragment still has its view; requireView throws otherwise.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // The screen is kept on for every state; only a handled end turns it off again below.
        fragment.requireView().findViewById<View>(R.id.layout_play_view)
                .findViewById<CustomExoPlayerView>(R.id.player_view).keepScreenOn = true
        when (playbackState) {
            Player.STATE_READY -> {
                fragment.requireView().findViewById<View>(R.id.replay_loading).visibility = View.GONE
                fragment.requireView().findViewById<ProgressBar>(R.id.pb_replay_loading).visibility = View.GONE
                // In full screen, a touch hides the controller, and the controller hides itself
                // after 3000 ms without interaction.
                if (fragment.isFullScreen) {
                    fragment.requireView().findViewById<View>(R.id.layout_play_view)
                            .findViewById<CustomExoPlayerView>(R.id.player_view)
                            .controllerHideOnTouch = true
                    fragment.requireView().findViewById<View>(R.id.layout_play_view)
                            .findViewById<CustomExoPlayerView>(R.id.player_view)
                            .controllerShowTimeoutMs = 3000
                }
            }
            Player.STATE_BUFFERING -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pb_replay_loading).visibility = View.VISIBLE
            }
            Player.STATE_ENDED -> {
                // When the fragment is not resumed, the end is ignored entirely, so the screen
                // stays on and no dialog appears.
                if (!fragment.isResumed) {
                    return
                }
                Timber.d("player state changed : end")
                fragment.requireView().findViewById<View>(R.id.layout_play_view)
                        .findViewById<CustomExoPlayerView>(R.id.player_view)
                        .keepScreenOn = false
                // Stops message publishing tied to playback; onPositionDiscontinuity restarts it
                // after a seek, such as the replay button's seekTo(0).
                fragment.replayPresenter?.stopMessagePublisher()
                // A preview value of 1 selects the limit dialog, which is passed whether the
                // course is outdated; any other value gets the replay/exit prompt.
                if (fragment.preview == 1) {
                    fragment.mVideoFiveLimitDialog?.showDialog(fragment.isOutdatedCourse)
                } else {
                    // The dialog is built once and cached on the fragment, so later endings reuse
                    // it instead of creating another.
                    if (fragment.dialog == null) {
                        val builder = LiveAlertDialog.Builder(fragment.activity!!)
                        with(builder) {
                            this.message = "回放结束，是否退出？"
                            this.positiveText = "重放"
                            this.onPositive = {
                                fragment.player?.run {
                                    this.seekTo(0)
                                }
                            }
                            this.negativeText = "退出"
                            this.onNegative = {
                                fragment.activity?.run {
                                    this.onBackPressed()
                                }
                            }
                            this.cancelable = false
                            fragment.dialog = build(R.style.alert_dialog)
                        }
                    }
                    // The dialog is shown only when it is not already visible, so a repeated ended
                    // state does not call show a second time.
                    if (fragment.dialog != null) {
                        if (!fragment.dialog!!.isShowing) {
                            fragment.dialog!!.show()
                        }
                    }
                }
            }
            // Idle shows the full loading overlay, while buffering shows only the progress bar.
            Player.STATE_IDLE -> {
                fragment.requireView().findViewById<View>(R.id.replay_loading).visibility = View.VISIBLE
            }
        }
    }

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
        // do nothing
    }

    override fun onPlayerError(error: ExoPlaybackException?) {
        // The failed player is released first, so both branches start with no player.
        fragment.releasePlayer()

        // With the network up, the player is rebuilt at once; with it down, the unreachable notice
        // is shown and the loading overlay is hidden.
        if (Helper.isNetworkReachable(fragment.context!!)) {
            fragment.initPlayer()
        } else {
            fragment.requireView().findViewById<TextView>(R.id.network_not_reachable).visibility = View.VISIBLE
            fragment.requireView().findViewById<View>(R.id.replay_loading).visibility = View.GONE
            // At most one receiver is registered: a stored receiver means one is already waiting,
            // so repeated errors while offline add no duplicate.
            if (fragment.netStatusReceiver == null) {
                // Restart playback once the network comes back
                val netStatusReceiver = object : BroadcastReceiver() {
                    // Runs for connectivity or Wi-Fi state broadcasts; the first one with a
                    // reachable network unregisters it and rebuilds the player.
                    override fun onReceive(context: Context, intent: Intent) {
                        if (Helper.isNetworkReachable(context)) {
                            fragment.context?.unregisterReceiver(this)
                            fragment.netStatusReceiver = null
                            fragment.releasePlayer()
                            fragment.initPlayer()
                            fragment.requireView().findViewById<TextView>(R.id.network_not_reachable).visibility = View.GONE
                        }
                    }
                }
                fragment.context?.run {
                    this.registerReceiver(netStatusReceiver, IntentFilter().apply {
                        addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                        addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    })
                }
                fragment.netStatusReceiver = netStatusReceiver
            }
        }
    }

    /**
     * Fires on seeks and other position jumps, restarting message publishing with the fragment's
     * isDrug flag and restarting position listening after the ended branch stopped them.
     */
    override fun onPositionDiscontinuity(reason: Int) {
        fragment.replayPresenter?.run {
            startMessagePublisher(fragment.isDrug)
        }
        fragment.replayPresenter?.startListenerPosition()
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        // do nothing
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        // do nothing
    }
}
