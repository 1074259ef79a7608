/*
 * Plays a lesson replay video with ExoPlayer inside a ReplayActivity and reports its position,
 * duration and interactive markers to the shared presenter. onAttach builds a ReplayPresenter and
 * ReplayModel for the lesson and registers this fragment as the activity's player control. onStart
 * either fetches replay info, after Wi-Fi or mobile-data checks, or rebuilds the player from an
 * already known URL. onFetchReplayInfoSuccess stores the URL and builds the player. onStop
 * releases the player and saves the position that the next initPlayer seeks back to. The
 * playWhenReady flag carries the play or pause state across lifecycle calls and network dialogs.
 */
package com.dralatro.live.education.module.replay

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import cn.dorvemex.exerciseanalysis.entity.EBagQuestion

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.ApiException
import com.dralatro.live.education.extension.hideSystemUI
import com.dralatro.live.education.feature.IRePlayView
import com.dralatro.live.education.feature.IReplayController
import com.dralatro.live.education.fragment.BaseFragment
import com.dralatro.live.education.itemview.CustomExoLayout
import com.dralatro.live.education.model.ReplayModel
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.presenter.ReplayPresenter
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.widget.LiveAlertDialog

import kotlinx.android.synthetic.main.fragment_replay.view.*

import org.json.JSONObject

import timber.log.Timber

import kotlin.properties.Delegates

class ReplayFragment : BaseFragment(), ReplayActivity.PlayerControl, IRePlayView {

    companion object {

        /**
         * The keys are prefixed with this class name, so they cannot clash with other entries in
         * the same arguments Bundle.
         */
        val ARG_LESSON_ID = ReplayFragment::class.java.name + ".args.LESSON_ID"
        val ARG_COURSE_ID = ReplayFragment::class.java.name + ".args.COURSE_ID"
        val ARG_PREVIEW = ReplayFragment::class.java.name + ".args.PREVIEW"

        /**
         * The preview flag defaults to 0 and courseId to empty. The preview property reads the
         * arguments with !!, so a fragment built without this factory crashes on first access to
         * preview.
         */
        fun newInstance(lessonId: String, preview: Int = 0, courseId: String = ""): ReplayFragment {
            val fragment = ReplayFragment()
            val args = Bundle()
            args.putString(ARG_LESSON_ID, lessonId)
            args.putString(ARG_COURSE_ID, courseId)
            args.putInt(ARG_PREVIEW, preview)
            fragment.arguments = args
            return fragment
        }
    }
    internal var replayPresenter: ReplayPresenter? = null
    private var replayModel: ReplayModel? = null

    /**
     * Stays -1 until checkoutReplay(Replay, Int) or isoutdate sets it.
     */
    internal var isOutdatedCourse = -1

    private var lessonId: String = ""

    var dialog: LiveAlertDialog? = null

    private val courseId: String by lazy { arguments?.getString(ARG_COURSE_ID) ?:"" }

    private var mNetworkDialog: LiveAlertDialog? = null

    /**
     * Once a positive button sets this to true, neither mobile-data check shows its dialog again
     * for the life of this fragment.
     */
    internal var canUsingMobileData = false   //是否可以使用移动流量

    /**
     * Read only in initPlayer, which unregisters and clears it once the media has been prepared.
     */
    internal var netStatusReceiver: BroadcastReceiver? = null

    /**
     * Built in onViewCreated, so any access before the view exists throws.
     */
    internal lateinit var mVideoFiveLimitDialog: VideoFiveLimitDialog

    internal var isFullScreen = false

    /**
     * Written by releasePlayer and restored by the seek in initPlayer, so a stop and start cycle
     * resumes at the same millisecond. It starts at 0.
     */
    private var currentPosition : Long = 0

    /**
     * A value of 1 makes setInteractiveList skip the progress-bar markers.
     */
    internal val preview: Int by lazy { arguments!!.getInt(ARG_PREVIEW) }

    /**
     * Must hold one of the values in speedList, because the speed button finds the next speed with
     * indexOf.
     */
    private var speed = 1.0f

    /**
     * An empty value means replay info has not been fetched yet, and onStart uses this to choose
     * between fetching and initPlayer.
     */
    var replayUrl = ""

    var player: SimpleExoPlayer? = null

    var questions: Array<EBagQuestion>? = null

    // Changes are forwarded to the player right away
    private var playWhenReady: Boolean by Delegates.observable(true) { _, _, _ ->
        player?.playWhenReady = playWhenReady
    }

    /**
     * Reset to the wall-clock time each time replay info is fetched successfully.
     */
    var startWatchTimeMs: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_replay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lessonId = arguments?.getString(ARG_LESSON_ID) ?: ""
        mVideoFiveLimitDialog = VideoFiveLimitDialog.Builder(context!!, courseId).build()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.layout_play_view.player_view.controllerHideOnTouch = false
        //这里设置了控制器一直显示
        view!!.layout_play_view.player_view.controllerShowTimeoutMs = 0
        // The controller drives the activity's fullscreen button and action bar only when the host
        // is a ReplayActivity, so both show and hide together with the controls.
        if (context is ReplayActivity) {
            view!!.layout_play_view.player_view.controllerVisibilityListener = PlayerControlView.VisibilityListener { visibility ->
                (context as ReplayActivity).findViewById<ImageButton>(R.id.btn_replay_fullscreen)
                        .apply {
                            setVisibility(visibility)
                        }
                (context as ReplayActivity).mActionBarAnimator?.let {
                    if (visibility == View.VISIBLE) it.show() else it.hide()
                }
            }
        }

        view!!.exo_speed.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                // Cycles forward through speedList. At 1.8 the index is 5 and 5 + 1 = 6 > 5, so
                // the speed wraps to 0.6. A speed not in the list gives indexOf -1, then 0, so 0.6
                // is chosen.
                val maximum = speedList.size-1
                val current = speedList.indexOf(speed) + 1
                speed = speedList[if(current > maximum) 0 else current]
                player?.let {
                    // Pitch stays at 1.0, so only the tempo changes.
                    it.playbackParameters = PlaybackParameters(speed,pitch)
                }
                (v as TextView).text = speedMap[speed]
                // Records the speed change with its display label as the event label and the
                // lesson id as an extra.
                ClientStatisticsManager.onEvent(context, JSONObject().apply {
                    put(Key.PAGE_NAME, Page.VIDEO_BACK)
                    put(Key.EVEBT_ID, "调整播放速度")
                    put(Key.EVEBT_LABEL, speedMap[speed])
                }, JSONObject().apply {
                    put(Key.LESSON_ID, lessonId)
                })

            }

        })
    }

    override fun onAttach(context: Context) {
        Timber.d("onAttach")
        super.onAttach(context)
        // Read here as well as in onViewCreated, because the model below needs the lesson id
        // before any view exists.
        lessonId = arguments?.getString(ARG_LESSON_ID) ?: ""
        replayPresenter = ReplayPresenter(getContext()!!)
        replayModel = ReplayModel(getContext()!!, lessonId, preview)
        replayPresenter?.attach(this@ReplayFragment,replayModel)

        (context as? ReplayActivity)?.apply {
            playerControl = this@ReplayFragment
            (context as? ReplayActivity)?.bindPresenter(replayPresenter as? IReplayController,null)
        }
    }

    /**
     * Disconnects are ignored. On a non-Wi-Fi connection without consent, playback is paused
     * through playWhenReady, which the observable forwards to the player. At most one dialog is
     * shown at a time, and accepting it grants consent and resumes.
     */
    override fun onConnectivityChanged(info: NetworkInfo) {
        super.onConnectivityChanged(info)
        if (!info.isConnected)
            return
        if (Helper.getNetworkType(context!!) != "WIFI" && !canUsingMobileData) {
            //弹出dialog啊
            playWhenReady = false
            if (mNetworkDialog != null) {
                if (mNetworkDialog!!.isShowing)
                    return
            }
            val builder = LiveAlertDialog.Builder(context!!)
            builder.message = getString(R.string.connectivity_mobile_reply)
            builder.positiveText = getString(R.string.continue_using_mobile_data)
            builder.onPositive = {
                canUsingMobileData = true
                playWhenReady = true
            }
            builder.negativeText = getString(R.string.leave)
            builder.onNegative = { it.dismiss() }
            builder.hideSystemUI = true
            mNetworkDialog = builder.show()
        }
    }

    /**
     * In fullscreen the controls hide on touch or after 3000 ms. In windowed mode they stay on
     * screen. showController makes the new behaviour apply from this moment.
     */
    override fun setFullScreen(fullScreen: Boolean) {
        this.isFullScreen = fullScreen
        if (fullScreen) {
            //是全屏的时候
            view!!.layout_play_view.player_view.controllerHideOnTouch = true
            view!!.layout_play_view.player_view.controllerShowTimeoutMs = 3000
        } else {
            view!!.layout_play_view.player_view.controllerHideOnTouch = false
            view!!.layout_play_view.player_view.controllerShowTimeoutMs = 0
        }
        view!!.layout_play_view.player_view.showController()
    }

    /**
     * The replay_loading overlay is hidden again by eventListener once the player reaches
     * STATE_READY.
     */
    override fun onReplayInfoLoading() {
        //显示加载中
        view!!.replay_loading.visibility = View.VISIBLE
        view!!.pb_replay_loading.visibility = View.VISIBLE
    }

    /**
     * initPlayer does nothing with an empty URL, so the URL is stored first.
     */
    override fun onFetchReplayInfoSuccess(replayUrl: String) {
        this.replayUrl = replayUrl
        startWatchTimeMs = System.currentTimeMillis()
        //初始化player
        initPlayer()
    }

    /**
     * The dialog cannot be cancelled: the user either retries, which repeats the network checks in
     * fetchReplayInfo, or leaves, which finishes the activity. An ApiException message is shown
     * when present, and a fixed text otherwise.
     */
    override fun onFetchReplayInfoFail(error: Throwable) {
        activity?.apply {
            LiveAlertDialog.Builder(this)
                    .apply {
                        this.message = (error as? ApiException)?.msg?:"回放信息加载失败"
                        this.positiveText = resources.getString(R.string.retry)
                        this.onPositive = { fetchReplayInfo() }
                        this.negativeText = resources.getString(R.string.leave)
                        this.onNegative = { this@ReplayFragment.activity?.finish() }
                        cancelable = false
                    }.build(R.style.alert_dialog).show()
        }
    }

    /**
     * Returns 0 while no player exists, for example between onStop and the next initPlayer.
     */
    override fun getCurrentPosition(): Long {
        return player?.currentPosition ?: 0
    }

    override fun getDuration(): Long {
        return player?.duration ?: 0L
    }

    /**
     * Turns interactives into progress-bar markers. Start times are multiplied by 1000 for
     * positions, and end minus start for lengths, so start 90 and end 120 give a marker at 90000
     * lasting 30000. Types keep the list order.
     */
    override fun setInteractiveList(interactiveList: ArrayList<LiveInteractive>) {
        if(preview == 1)
            return
        val size = interactiveList.size
        val durations = LongArray(size)
        val times = LongArray(size)
        val types = ArrayList<String>()
        interactiveList.forEachIndexed { index, element ->
            durations[index] = element.interactive_start * 1000L
            times[index] = (element.interactive_end - element.interactive_start) * 1000L
            types.add(element.interactive_type)
        }
        view!!.player_view.exo_progress.setAdGroupWithDurationMs(durations, BooleanArray(0), size, times, types)
    }

    /**
     * Any current interactive is cleared first. A non-null interactive is then sent with its type
     * as the action and its id under "responder_id", so null only clears.
     */
    override fun onInteractiveActive(interactive: LiveInteractive?) {
        mListener?.onFragmentInteraction(this::class.java.simpleName, "clear_interactive", null)
        mListener?.apply {
            interactive?.let {
                val args = Bundle()
                args.putString("responder_id", it.interactive_id)
                onFragmentInteraction(this@ReplayFragment::class.java.simpleName, it.interactive_type, args)
            }
        }
    }

    /**
     * With no network, only a dialog leading to Wi-Fi settings appears and nothing is fetched. On
     * mobile data without consent, the fetch waits until the user agrees, and agreeing also grants
     * consent and resumes play. Otherwise the presenter fetches at once.
     */
    @Synchronized
    private fun fetchReplayInfo() {
        if (!Helper.isNetworkReachable(context!!)) {
            val builder = LiveAlertDialog.Builder(context!!)
            builder.message = getString(R.string.connectivity_none)
            builder.positiveText = getString(R.string.go_to_settings)
            builder.onPositive = { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }
            builder.negativeText = getString(R.string.leave)
            builder.onNegative = {
                it.dismiss()
            }
            builder.hideSystemUI = true
            mNetworkDialog = builder.show()
        } else {
            if (Helper.getNetworkType(context!!) != "WIFI" && !canUsingMobileData) {
                val builder = LiveAlertDialog.Builder(context!!)
                builder.message = getString(R.string.connectivity_mobile_reply)
                builder.positiveText = getString(R.string.continue_using_mobile_data)
                builder.onPositive = {
                    canUsingMobileData = true
                    replayPresenter?.fetchReplayInfo()
                    playWhenReady = true
                }
                builder.negativeText = getString(R.string.leave)
                builder.onNegative = {
                    it.dismiss()
                }
                builder.hideSystemUI = true
                mNetworkDialog = builder.show()
            } else {
                replayPresenter?.fetchReplayInfo()
            }
        }
    }

    /**
     * The position is saved before the player is nulled, because initPlayer later seeks back to
     * it. This runs from onStop.
     */
    fun releasePlayer() {
        if (player != null) {
            currentPosition = player!!.currentPosition
            player!!.release()
            player!!.removeListener(eventListener)
            player!!.removeListener(replayEventListener)
            player = null
        }
    }

    /**
     * Switches to a given Replay without fetching. The presenter and model are rebuilt, the
     * activity is rebound, the Replay goes straight to the presenter, and the current player
     * restarts from 0.
     */
    fun checkoutReplay(
            replay: Replay
            ,isOutdated : Int = -1
        ){
        isOutdatedCourse = isOutdated
        this.lessonId = lessonId
        // The old model and presenter are detached and dropped before the new pair is attached, so
        // one pair at a time is bound to this fragment.
        replayModel?.onDetach()
        replayModel = null
        replayPresenter?.detach()
        replayPresenter = null

        replayModel = ReplayModel(context!!, lessonId, preview)
        replayPresenter = ReplayPresenter(context!!)
        replayPresenter?.attach(this@ReplayFragment,replayModel)
        (context as? ReplayActivity)?.apply {
            playerControl = this@ReplayFragment
        }
        (context as? ReplayActivity)?.bindPresenter(replayPresenter as? IReplayController,null)

        replayPresenter?.updateReplayInfo(replay)
        player?.seekTo(0)

        // Clears any interactive left over from the previous replay.
        mListener?.onFragmentInteraction(this::class.java.simpleName, "clear_interactive", null)
    }

    fun isoutdate(
        isOutdated : Int = -1
    ){
        isOutdatedCourse = isOutdated
    }

    /**
     * Rebuilds the presenter and model for a new lesson id, then goes through fetchReplayInfo. The
     * player is only prepared once the fetch succeeds.
     */
    fun checkoutReplay(lessonId: String) {
        this.lessonId = lessonId
        replayModel?.onDetach()
        replayModel = null
        replayPresenter?.detach()
        replayPresenter = null

        replayModel = ReplayModel(context!!, lessonId, preview)
        replayPresenter = ReplayPresenter(context!!)
        replayPresenter?.attach(this@ReplayFragment,replayModel)
        (context as? ReplayActivity)?.apply {
            playerControl = this@ReplayFragment
        }

        (context as? ReplayActivity)?.bindPresenter(replayPresenter as? IReplayController, null)
        fetchReplayInfo()
    }

    /**
     * Does nothing while the URL is empty. The player, its listeners, the seek listener and the
     * speed are set up only on the first call, but every call prepares the media again from the
     * URL and seeks to the saved position.
     */
    internal fun initPlayer() {
        synchronized(replayUrl) {
            if (replayUrl.isNotEmpty()) {
                if (player == null) {
                    player = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
                    view!!.layout_play_view.player_view.player = player
                    player!!.addListener(eventListener)
                    player!!.addListener(replayEventListener)
                    (view!!.layout_play_view as CustomExoLayout).seekListener = onSeekListener
                    player?.apply {
                        //此处设置倍速
                        playbackParameters = PlaybackParameters(speed,pitch)
                    }
                    view!!.exo_speed.text = speedMap[speed]
                }
                view!!.layout_play_view.player_view.keepScreenOn = true

                Timber.d("replay: video url = " + replayUrl)
                replayPresenter?.startListenerPosition()
                val mediaSource = buildMediaSource(Uri.parse(replayUrl))
                player?.prepare(mediaSource)
                // Restores the position saved by releasePlayer. On first play it is 0.
                seek( currentPosition )
                // Applied directly because the observable only pushes values when the flag is
                // assigned.
                player!!.playWhenReady = playWhenReady
                if (netStatusReceiver != null) {
                    context!!.unregisterReceiver(netStatusReceiver)
                    netStatusReceiver = null
                }
            }
        }
    }

    /**
     * isDrug is false only for the length of this seekTo call and is set back to true after it.
     */
    private fun seek(position: Long){
        isDrug = false
        player?.seekTo(position)
        isDrug = true
    }

    /**
     * A known URL skips the fetch, so returning from onStop only rebuilds the released player.
     */
    override fun onStart() {
        super.onStart()
        if (replayUrl.isEmpty()) {
            fetchReplayInfo()
        } else {
            initPlayer()
        }
    }

    /**
     * Restores the play state that onPause remembered, shows the controls and hides the system UI
     * again.
     */
    override fun onResume() {
        super.onResume()
        player?.playWhenReady = playWhenReady
        view!!.layout_play_view.player_view.showController()
        replayPresenter?.startListenerPosition()
        activity?.hideSystemUI()
    }

    /**
     * Remembers whether the player was playing, and assumes true when there is no player. The
     * player is then paused directly, so the stored flag keeps the earlier state for onResume.
     */
    override fun onPause() {
        super.onPause()
        mNetworkDialog?.dismiss()
        playWhenReady = player?.playWhenReady ?: true
        player?.playWhenReady = false
    }

    /**
     * The player is released on every stop, and onStart rebuilds it.
     */
    override fun onStop() {
        releasePlayer()
        super.onStop()
    }

    /**
     * Only the presenter is detached here. The model is detached only when switching replays.
     */
    override fun onDestroy() {
        super.onDestroy()
        replayPresenter?.detach()
    }

    /**
     * Seeks relative to the current position by progress milliseconds, clamped to the range from 0
     * to duration. At 5000 with -8000 the result is 0. With a duration of 60000, at 58000 with
     * +5000 the result is 60000.
     */
    var onSeekListener = object :CustomExoLayout.PlayGroupListener{
        override fun onSeek(progress: Long) {
            player?.let{
                var newPosition: Long = it.currentPosition + progress
                newPosition = if (newPosition < 0) 0 else if (newPosition > it.duration) it.duration else newPosition
                it.seekTo(newPosition)
            }
        }

        override fun provision(state: Boolean) {

        }
    }

    /**
     * One meter is shared by adaptive track selection and the data source factory, so both use the
     * same bandwidth estimate.
     */
    private val bandwidthMeter : DefaultBandwidthMeter by lazy { DefaultBandwidthMeter() }

    private val videoTrackSelectionFactory: AdaptiveTrackSelection.Factory by lazy { AdaptiveTrackSelection.Factory(bandwidthMeter) }
    private val trackSelector: DefaultTrackSelector by lazy { DefaultTrackSelector(videoTrackSelectionFactory) }

    private val loadControl: LoadControl by lazy { DefaultLoadControl() }

    /**
     * The user agent is built from the app context and the fixed application string.
     */
    private val defaultDataSourceFactory: DefaultDataSourceFactory by lazy {
        DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, "cn.dorvemex.live.education.air"), bandwidthMeter)
    }
    /**
     * The list order is the cycle order of the speed button, and each value must also be a key of
     * speedMap, because the label is looked up by the exact float.
     */
    private val speedList = arrayListOf<Float>(0.6f,0.8f,1.0f,1.2f,1.4f,1.8f)
    private val speedMap= hashMapOf<Float,String>(
            Pair(0.6f,"X0.5"),
            Pair(0.8f,"X0.75"),
            Pair(1.0f,"X1.0"),
            Pair(1.2f,"X1.25"),
            Pair(1.4f,"X1.5"),
            Pair(1.8f,"X2.0")
    )

    private var pitch = 1.0f

    /**
     * The content type is inferred from the URI. HLS gets an HLS source. Other and unrecognised
     * types both fall back to a progressive source, and unrecognised types are logged.
     */
    @SuppressLint("SwitchIntDef")
    private fun buildMediaSource(uri: Uri): MediaSource {
        val rawType = Util.inferContentType(uri)

        return when (rawType) {
            C.TYPE_HLS -> HlsMediaSource.Factory(defaultDataSourceFactory).createMediaSource(uri)
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(uri)
            else -> {
                Timber.e("Unsupported rawType:  $rawType")
                ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(uri)
            }
        }
    }
    /**
     * Cleared only while seek() runs a programmatic seek.
     */
    var isDrug = true
    private val replayEventListener = ReplayEventListener(this)
    /**
     * READY is reached after prepare and after a seek finishes buffering, so the overlay is hidden
     * in both cases.
     */
    private val eventListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Hide the loading indicator once playback is ready
            if (playbackState == Player.STATE_READY) {
                view?.replay_loading?.visibility = View.GONE
            }
        }
    }
}
