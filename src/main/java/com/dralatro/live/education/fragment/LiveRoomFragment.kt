/*
 * Runs a live lesson room on the com.qiniu.droid.rtc SDK. When the view is created it reads
 * capture and codec preferences, builds a QNRTCManager and fetches a room token from the server if
 * none is held. It then joins the room and arms a 15-second join timeout. SDK callbacks arrive
 * through QNRoomEventListener: they change shared state directly (window lists, the user-to-window
 * map, the merge slot array) and post view changes to the main-thread handler mLiveRoomHandler.
 * After joining it checks the application state with the server, subscribes to remote publishers
 * and publishes locally, and the admin user also lays out a merged stream with remote tiles on a
 * 3x3 grid. disconnect tears the manager down once and reports the time spent in the room to the
 * host.
 */
package com.dralatro.live.education.fragment

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.qiniu.droid.rtc.QNCameraSwitchResultCallback
import com.qiniu.droid.rtc.QNRTCManager
import com.qiniu.droid.rtc.QNRTCSetting
import com.qiniu.droid.rtc.QNRemoteAudioCallback
import com.qiniu.droid.rtc.QNRemoteSurfaceView
import com.qiniu.droid.rtc.QNRoomEventListener
import com.qiniu.droid.rtc.QNRoomState
import com.qiniu.droid.rtc.QNStatisticsReport
import com.qiniu.droid.rtc.QNVideoFormat
import com.qiniu.droid.rtc.model.QNAudioDevice
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.RtnApis
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.widget.LocalVideoView
import com.dralatro.live.education.widget.RTCVideoView
import com.dralatro.live.education.widget.RemoteVideoView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

import timber.log.Timber

/**
 * Argument keys used both by newInstance and by the saved-state bundle.
 */
private const val ARG_USER_ID = "userId"
private const val ARG_LESSON_ID = "lessonId"
private const val ARG_APPLY_ID = "applyId"

/**
 * Each QNRoomEventListener callback that touches views posts the work to mLiveRoomHandler instead
 * of touching them on the callback thread.
 */
class LiveRoomFragment : BaseFragment(),
    QNRoomEventListener {

    /**
     * Stays null until the token request's onNext stores it. onViewCreated joins directly only
     * when a token is already held.
     */
    private var mRoomToken: String? = null
    internal var mRTCManager: QNRTCManager? = null
    /**
     * Set as soon as joinRoom is requested rather than in onJoinedRoom, so a second startCall
     * cannot join twice. Only disconnect clears it.
     */
    private var mIsJoinedRoom = false
    /**
     * Zero means the room was never joined. It is set only once, so reconnects do not shorten the
     * reported duration.
     */
    private var firstJoinedRoomTs: Long = 0L
    private var mIsAdmin = false
    private var mToast: Toast? = null
    /**
     * Start time used to compute the connection delay in onConnectedInternal. RECONNECTING resets
     * it.
     */
    private var mCallStartedTimeMs: Long = 0
    private var mDensity: Float = 0.0f
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    /**
     * Delivers the join timeout. RoomHandler holds the fragment only weakly.
     */
    private val mRoomHandler: RoomHandler = RoomHandler(WeakReference(this))
    /**
     * Set by onLocalPublished. onResume publishes again only while it is true.
     */
    private var isPublishing = false
    private var isReconnecting = false
    /**
     * Windows currently in use. It is synchronized because it is changed from SDK callbacks and
     * from posted main-thread work. A window's index here is passed to setAudioViewVisible.
     */
    private var mUsedWindowList: MutableList<RTCVideoView> =
        Collections.synchronizedList(LinkedList())
    /**
     * Pool of spare remote windows. onRemoteStreamAdded takes from its head and
     * onRemoteStreamRemoved returns non-admin windows to it.
     */
    private var mUnusedWindowList: MutableList<RTCVideoView> =
        Collections.synchronizedList(LinkedList())
    /**
     * Maps a remote user id to the window showing that user. A missing key means the user has no
     * window.
     */
    private var mUserWindowMap: ConcurrentHashMap<String, RTCVideoView> = ConcurrentHashMap()
    private var mPublishing: Boolean = false
    /**
     * Nine merge-stream slots, one per entry of MERGE_STREAM_POS. A slot holds the user id placed
     * there, or null when free.
     */
    private var mMergeStreamPosition: Array<String?> = arrayOfNulls(9)
    private var mRoomId: String = ""
    private var mUserId: String = ""
    var applyId: String = ""
        private set
    /**
     * Main-thread handler created in onCreate. It is nulled in onDestroyView, so every later
     * "?.post" does nothing.
     */
    internal var mLiveRoomHandler: Handler? = null
    /**
     * Guards the switch camera button while a switch is in flight. Both switch callbacks clear it.
     */
    internal var isCameraSwitching = false

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param userId the user id as parameter.
         * @return A new instance of fragment [LiveRoomFragment].
         */
        @JvmStatic
        fun newInstance(userId: String, lessonId: String, applyId: String) =
            LiveRoomFragment().apply {
                // applyId is read only from these arguments. The lesson id is stored under
                // ARG_LESSON_ID and used as the room id.
                arguments = Bundle().apply {
                    putString(ARG_USER_ID, userId)
                    putString(ARG_LESSON_ID, lessonId)
                    putString(ARG_APPLY_ID, applyId)
                }
            }

        /**
         * Values stored under CAPTURE_MODE in preferences. Any value other than 1 or 2 means
         * camera capture.
         */
        const val SCREEN_CAPTURE = 1
        const val CAMERA_CAPTURE = 0
        const val ONLY_AUDIO_CAPTURE = 2
        /**
         * Values stored under CODEC_MODE. A missing value reads as SW.
         */
        const val HW = 0
        const val SW = 1
        const val WIDTH = "width"
        const val ADMIN = "admin"
        const val FPS = "fps"
        const val HEIGHT = "height"
        const val CODEC_MODE = "encodeMode"
        const val CAPTURE_MODE = "captureMode"
        const val BITRATE = "bitrate"
        const val ACTION_DISCONNECT = "disconnect"
        const val ACTION_JOIN_ROOM = "join_room"
        const val EXTRAS_JOIN_ROOM_DURATION = "join_room_duration"

        /**
         * onViewCreated stops setup before creating the RTC manager if any of these is not
         * granted.
         */
        val MANDATORY_PERMISSIONS = arrayOf(
            "android.permission.CAMERA",
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.RECORD_AUDIO",
            "android.permission.INTERNET"
        )
        /**
         * Index 1 (640x480) gives the default video width and height when preferences hold none.
         */
        val DEFAULT_RESOLUTION =
            arrayOf(intArrayOf(352, 288), intArrayOf(640, 480), intArrayOf(960, 540), intArrayOf(1280, 720))
        var DEFAULT_FPS = intArrayOf(20, 20, 20, 20)
        /**
         * Size of the admin's merged output canvas. The admin's own stream covers all of it.
         */
        val STREAMING_WIDTH = 480
        val STREAMING_HEIGHT = 848
        val MERGE_STREAM_WIDTH = 160
        val MERGE_STREAM_HEIGHT = 240
        /**
         * Top-left corners of nine 160x240 tiles on the 480x848 canvas. The x values are 320, 160
         * and 0 and the y values are 608, 304 and 0, so index 0 is the bottom-right tile (320,
         * 608), indexes 0–2 fill the right column bottom to top, 3–5 the middle column and 6–8 the
         * left column.
         */
        val MERGE_STREAM_POS = arrayOf(
            intArrayOf(STREAMING_WIDTH - MERGE_STREAM_WIDTH, STREAMING_HEIGHT - MERGE_STREAM_HEIGHT),
            intArrayOf(STREAMING_WIDTH - MERGE_STREAM_WIDTH, (STREAMING_HEIGHT - MERGE_STREAM_HEIGHT) / 2),
            intArrayOf(STREAMING_WIDTH - MERGE_STREAM_WIDTH, 0),
            intArrayOf((STREAMING_WIDTH - MERGE_STREAM_WIDTH) / 2, STREAMING_HEIGHT - MERGE_STREAM_HEIGHT),
            intArrayOf((STREAMING_WIDTH - MERGE_STREAM_WIDTH) / 2, (STREAMING_HEIGHT - MERGE_STREAM_HEIGHT) / 2),
            intArrayOf((STREAMING_WIDTH - MERGE_STREAM_WIDTH) / 2, 0),
            intArrayOf(0, STREAMING_HEIGHT - MERGE_STREAM_HEIGHT),
            intArrayOf(0, (STREAMING_HEIGHT - MERGE_STREAM_HEIGHT) / 2),
            intArrayOf(0, 0))
        /**
         * Join timeout in milliseconds. onViewCreated arms it and onJoinedRoom cancels it.
         */
        private const val MSG_JOIN_ROOM_TIMEOUT = 1
        private const val DEFAULT_JOIN_ROOM_TIMEOUT = 15_000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments leave the ids empty, and getRoomTokenAndStartCall then makes no
        // request.
        arguments?.let { arguments ->
            mUserId = arguments.getString(ARG_USER_ID, "")
            mRoomId = arguments.getString(ARG_LESSON_ID, "")
            applyId = arguments.getString(ARG_APPLY_ID, "")
            Timber.d("onCreate mUserId: $mUserId mRoomId: $mRoomId mApplyId: $applyId")
        }
        // Created in onCreate, which runs on the main thread, so posted blocks run on the main
        // looper.
        mLiveRoomHandler = Handler()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARG_USER_ID, mUserId)
        outState.putString(ARG_LESSON_ID, mRoomId)
    }

    /**
     * Saved ids replace the argument values after recreation.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            mUserId = it.getString(ARG_USER_ID, "")
            mRoomId = it.getString(ARG_LESSON_ID, "")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.fragment_live_room, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The local view gets the user id before the context check, so it is labelled even if
        // setup stops early.
        requireView().findViewById<LocalVideoView>(R.id.local_video_view).setUserId(mUserId)
        // Without a context nothing is measured or started.
        val context = context ?: return
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        val displayMetrics = DisplayMetrics()
        // Real metrics include system bars, so the screen size is the full display.
        // setTargetWindowParams uses it for full-screen windows.
        windowManager?.defaultDisplay?.getRealMetrics(displayMetrics)
        mScreenWidth = displayMetrics.widthPixels
        mScreenHeight = displayMetrics.heightPixels
        mDensity = displayMetrics.density
        // The local window is index 0 of the used list and the teacher window is index 1.
        mUsedWindowList.add(requireView().findViewById<LocalVideoView>(R.id.local_video_view))
        mUsedWindowList.add(requireView().findViewById<RemoteVideoView>(R.id.remote_video_view_teacher))
        // Hidden until onLocalPublished shows it, so the camera cannot be switched before
        // publishing.
        requireView().findViewById<ImageButton>(R.id.switch_camera_btn).visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.switch_camera_btn)
            .setOnClickListener {
                // A tap during a switch is ignored rather than queued.
                if (isCameraSwitching) {
                    return@setOnClickListener
                }
                isCameraSwitching = true
                mRTCManager?.switchCamera(object : QNCameraSwitchResultCallback {
                    override fun onCameraSwitchDone(success: Boolean) {
                        isCameraSwitching = false
                        logAndToast("switch camera done, success: $success")
                    }
                    override fun onCameraSwitchError(reason: String?) {
                        isCameraSwitching = false
                        logAndToast("switch camera error, reason: $reason")
                    }
                })
            }


        // check permissions
        for (string in MANDATORY_PERMISSIONS) {
            // A missing permission ends setup here. No manager is built, no token is fetched and
            // no join timeout is armed, so the room is never joined.
            if (context.checkCallingOrSelfPermission(string) != PackageManager.PERMISSION_GRANTED) {
                return
            }
        }

        // get params
        val preferences = context.getSharedPreferences(
                getString(R.string.app_name), Context.MODE_PRIVATE)
        mVideoWidth = preferences.getInt(WIDTH, DEFAULT_RESOLUTION[1][0])
        mVideoHeight = preferences.getInt(HEIGHT, DEFAULT_RESOLUTION[1][1])
        // Hardware encoding is chosen only when HW (0) is stored explicitly.
        val isHwCodec = preferences.getInt(CODEC_MODE, SW) == HW
        val isScreenCapture = preferences.getInt(CAPTURE_MODE, CAMERA_CAPTURE) == SCREEN_CAPTURE
        // Video is turned off only for ONLY_AUDIO_CAPTURE. Camera and screen modes both keep it
        // on.
        val hasVideo = preferences.getInt(CAPTURE_MODE, CAMERA_CAPTURE) != ONLY_AUDIO_CAPTURE

        // devices on the hardware codec black list use the software codec
        val hwList = resources.getStringArray(R.array.hw_black_list)
        var finalHwCodec = isHwCodec
        // An exact Build.MODEL match with the blacklist resource forces software encoding,
        // whatever the preference says.
        if (hwList.contains(Build.MODEL)) {
            finalHwCodec = false
        }
        Timber.d("isHwCodec $finalHwCodec")

        // init rtc
        val setting = QNRTCSetting()
            .setVideoEnabled(hasVideo)
            .setCameraID(QNRTCSetting.CAMERA_FACING_ID.FRONT)
            .setHWCodecEnabled(finalHwCodec)
            .setScreenCaptureEnabled(isScreenCapture)
            .setVideoPreviewFormat(QNVideoFormat(mVideoWidth, mVideoHeight, QNRTCSetting.DEFAULT_FPS))
        setting.setVideoEncodeFormat(QNVideoFormat(mVideoWidth, mVideoHeight, QNRTCSetting.DEFAULT_FPS))
        // The maximum of the bitrate range is the video bitrate plus 100_000. With the default
        // 600_000 the range is 0 to 700_000.
        val videoBitrate = preferences.getInt(BITRATE, 600_000)
        setting.setAudioBitrate(100_000)
        setting.setVideoBitrate(videoBitrate)
        setting.setBitrateRange(0, videoBitrate + 100_000)
        // These calls come after the preference-based formats above and set encode and preview to
        // 320x240 at 15 fps in the setting passed to initialize.
        setting.setVideoEncodeFormat(QNVideoFormat(320, 240, 15))
        setting.setVideoPreviewFormat(QNVideoFormat(320, 240, 15))

        mRTCManager = QNRTCManager()
        // The room listener is attached before initialize and joinRoom, so this fragment receives
        // every room callback.
        mRTCManager!!.setRoomEventListener(this)
        // The teacher's remote surface is registered with the manager before initialize. The local
        // surface is set after it.
        mRTCManager!!.addRemoteWindow(requireView().findViewById<RemoteVideoView>(R.id.remote_video_view_teacher).getRemoteSurfaceView())
        mRTCManager!!.initialize(this.context, setting)
        mRTCManager!!.setLocalWindow(requireView().findViewById<LocalVideoView>(R.id.local_video_view).getLocalSurfaceView())

        // onJoinedRoom posts the local view visible again.
        requireView().findViewById<LocalVideoView>(R.id.local_video_view).setVisible(false)
        // On the first start there is no token, so the token request triggers startCall when it
        // completes.
        if (mRoomToken == null) {
            getRoomTokenAndStartCall()
        } else {
            startCall()
        }
        // The timeout is armed whichever join path runs. If neither onJoinedRoom nor onDestroyView
        // cancels it, RoomHandler calls disconnectWithErrorMessage.
        mRoomHandler.sendEmptyMessageDelayed(MSG_JOIN_ROOM_TIMEOUT, DEFAULT_JOIN_ROOM_TIMEOUT)
    }

    private fun getRoomTokenAndStartCall() {
        // With an empty room or user id no token is requested. The join timeout armed in
        // onViewCreated then ends the session.
        if (mRoomId.isEmpty() || mUserId.isEmpty()) {
            return
        }
        // The role sent is "admin" only when the user id equals ADMIN, otherwise "user".
        RtnApis.SERVER.getRtnRoomToken(
            mRoomId,
            mUserId,
            if (isAdmin()) {
                "admin"
            } else {
                "user"
            }
        )
            .subscribeOn(Schedulers.io())
            .autoDispose(this@LiveRoomFragment, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(
                onError = {
                    Timber.e("get rtn room token failed, $it")
                    it.printStackTrace()
                },
                onComplete = {
                    mLiveRoomHandler?.post {
                        // onNext has stored the token before completion, and startCall is posted
                        // to the main thread. On error startCall is never reached, so only the
                        // join timeout ends the attempt.
                        startCall()
                    }
                },
                onNext = { roomTokenBean ->
                    Timber.d("roomToken: ${roomTokenBean.roomToken}")
                    mRoomToken = roomTokenBean.roomToken
                }
            )
    }

    internal fun startCall() {
        Timber.d("startCall")
        // A null manager means setup stopped or disconnect already ran. Joining twice is refused.
        if (mRTCManager == null || mIsJoinedRoom) {
            return
        }
        mCallStartedTimeMs = System.currentTimeMillis()
        // Records the start time first, so onConnectedInternal measures from the join request.
        mRTCManager?.joinRoom(mRoomToken)
        mIsJoinedRoom = true
    }

    internal fun disconnect() {
        // A null manager makes repeat calls, such as from onDestroyView after an error, return at
        // once.
        if (mRTCManager == null) {
            return
        }
        // mIsAdmin is set only in onJoinedRoom, so the merge stream is stopped only for an admin
        // who joined.
        if (mIsAdmin && mRTCManager != null) {
            mRTCManager?.stopMergeStream()
        }
        mRTCManager?.destroy()
        mRTCManager = null
        mIsJoinedRoom = false
        // The duration runs from the first join, not the last reconnect. A join at 10_000 and a
        // disconnect at 100_000 give 90_000. A room that was never joined reports 0.
        val joinRoomDuration = if (firstJoinedRoomTs > 0) {
            System.currentTimeMillis() - firstJoinedRoomTs
        } else {
            0L
        }
        // The host receives ACTION_DISCONNECT with the duration under EXTRAS_JOIN_ROOM_DURATION.
        mLiveRoomHandler?.post { mListener?.onFragmentInteraction(
            this@LiveRoomFragment::class.java.simpleName,
            ACTION_DISCONNECT,

            Bundle().apply {
                putLong(EXTRAS_JOIN_ROOM_DURATION, joinRoomDuration)
            }
        )}
    }

    override fun onResume() {
        super.onResume()
        // isPublishing becomes true only after onLocalPublished, so a resume before the first
        // publish does not publish.
        if (isPublishing) {
            mRTCManager?.publish()
        }
    }

    override fun onPause() {
        super.onPause()
        // isPublishing stays set, so onResume publishes again.
        mRTCManager?.unpublish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disconnecting first releases the RTC manager before the handlers are cleared.
        disconnect()
        mToast?.cancel()
        // Drops a pending join timeout, so RoomHandler cannot act after the view is gone.
        mRoomHandler.removeCallbacksAndMessages(null)
        mLiveRoomHandler?.removeCallbacksAndMessages(null)
        // Nulling the handler makes later SDK callbacks' posts do nothing.
        mLiveRoomHandler = null
    }

    private fun isAdmin(): Boolean {
        // Admin status comes only from the user id equalling ADMIN. It picks the token role and
        // the merge-stream duties.
        return mUserId == ADMIN
    }

    private fun onConnectedInternal() {
        // The delay runs from mCallStartedTimeMs. A join requested at 1_000 and confirmed at 2_500
        // gives 1_500.
        val delay = System.currentTimeMillis() - mCallStartedTimeMs
        Timber.i("call connected: delay=$delay")
        logAndToast("连接成功，用时：$delay")
        mLiveRoomHandler?.post {
            // Asks the server for this application's state after each join. Any code other than
            // 10000 ends the call with the server's message, and a CLOSED application state ends
            // it quietly.
            RtnApis.SERVER.getResponse(mRoomId, mUserId, applyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this@LiveRoomFragment, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                    },
                    onNext = {
                        if (it.code != 10000) {
                            disconnectWithErrorMessage(it.msg)
                        } else if (it.apply.applyState == "CLOSED") {
                            disconnect()
                        }
                    }
                )
        }
    }

    private fun subscribeAllRemoteStreams() {
        val rtcManager = mRTCManager ?: return
        // Subscribes to users who were already publishing before this join. Later publishers
        // arrive through onRemotePublished.
        val list = rtcManager.publishingUserList
        Timber.d("subscribe all remote stream for users: $list")
        if (list == null || list.isNullOrEmpty()) {
            return
        }
        for (remoteUser in list as ArrayList<String>) {
            rtcManager.subscribe(remoteUser)
        }
    }

    override fun onJoinedRoom() {
        Timber.i("onJoinedRoom")
        logAndToast("成功加入房间")
        // Only the first join is recorded, so disconnect measures from it across reconnects.
        if (firstJoinedRoomTs == 0L) {
            firstJoinedRoomTs = System.currentTimeMillis()
        }
        mLiveRoomHandler?.post {
            requireView().findViewById<LocalVideoView>(R.id.local_video_view).setVisible(true)
            mListener?.onFragmentInteraction(this@LiveRoomFragment::class.java.simpleName, ACTION_JOIN_ROOM)
        }
        // Joining cancels the join timeout.
        mRoomHandler.removeMessages(MSG_JOIN_ROOM_TIMEOUT)
        mIsAdmin = isAdmin()
        if (mIsAdmin) {
            // An admin clears all merge slots on each join, so ids placed before a rejoin do not
            // hold positions.
            mMergeStreamPosition = arrayOfNulls(9)
        }
        onConnectedInternal()
        subscribeAllRemoteStreams()
        // Publishing comes after subscribing. onLocalPublished then follows from the SDK.
        mRTCManager?.publish()
    }

    override fun onRemoteUserLeaved(userId: String) {
        Timber.i("onUserOut: $userId")
    }

    override fun onLocalPublished() {
        Timber.i("onLocalPublished")
        isPublishing = true
        if (mIsAdmin) {
            Timber.d("set merge stream layout: x:0, y:0, z:0, w:${STREAMING_WIDTH}, h:${STREAMING_HEIGHT}")
            // The admin's own stream fills the whole 480x848 merge canvas at z 0, and remote tiles
            // are placed above it at z 1.
            mRTCManager?.setMergeStreamLayout(
                mUserId, 0, 0, 0, STREAMING_WIDTH, STREAMING_HEIGHT
            )
        }
        // statistics
        mRTCManager?.setStatisticsInfoEnabled(mUserId, true, 3000)
        mLiveRoomHandler?.post { requireView().findViewById<ImageButton>(R.id.switch_camera_btn).visibility = View.VISIBLE }
    }

    /**
     * The window is looked up on the main thread, so a user without a window is ignored.
     */
    override fun onRemoteMute(userId: String, isAudioMuted: Boolean, isVideoMuted: Boolean) {
        Timber.i("onRemoteMute: $userId, $isAudioMuted, $isVideoMuted")
        mLiveRoomHandler?.post {
            getWindowByUserId(userId)?.let {
                // show or hide the audio view, then update the microphone state
                if (isVideoMuted && it.getAudioViewVisibility() != View.VISIBLE) {
                    it.setAudioViewVisible(mUsedWindowList.indexOf(it))
                } else if (!isVideoMuted && it.getAudioViewVisibility() != View.INVISIBLE && !it.isAudioOnly) {
                    it.setAudioViewInvisible()
                }
                it.updateMicrophoneStateView(isAudioMuted)
            }
        }
    }

    override fun onStatisticsUpdated(report: QNStatisticsReport) {
        // Reports for other users return here.
        if (mUserId != report.userId) {
            return
        }
    }

    override fun onStateChanged(state: QNRoomState) {
        when (state) {
            QNRoomState.CONNECTING -> {
                logAndToast("正在连接房间...")
            }
            // Shows an unstable-network notice and resets the delay start time. isReconnecting
            // remembers that the next CONNECTED follows a reconnect.
            QNRoomState.RECONNECTING -> {
                mCallStartedTimeMs = System.currentTimeMillis()
                mLiveRoomHandler?.post {
                    requireView().findViewById<TextView>(R.id.connection_text).text = "网络连接不稳定"
                }
                isReconnecting = true
            }
            QNRoomState.CONNECTED -> {
                logAndToast("连接房间成功~")
                mLiveRoomHandler?.post {
                    requireView().findViewById<TextView>(R.id.connection_text).text = ""
                }
                // Only a CONNECTED that follows a RECONNECTING reaches the publish check. States
                // this when does not list are ignored.
                if (isReconnecting) {
                    isReconnecting = false
                    if (mPublishing) {
                        mRTCManager?.publish()
                    }
                }
            }
        }
    }

    override fun onRemoteUnpublished(userId: String) {
        Timber.i("onRemoteUnpublished: $userId")
    }

    override fun onRemoteUserJoined(userId: String) {
        Timber.i("onRemoteUserJoined: $userId")
    }

    override fun onRemotePublished(userId: String, hasAudio: Boolean, hasVideo: Boolean) {
        Timber.i("onRemotePublished")
        Timber.d("remote user published: $userId hasAudio: $hasAudio hasVideo: $hasVideo")
        // Subscribes as soon as a user publishes, then registers an audio callback for that user.
        mRTCManager?.subscribe(userId)
        // for audio data
        mRTCManager?.addRemoteAudioCallback(userId, object : QNRemoteAudioCallback {
            override fun onRemoteAudioAvailable(remoteUserId: String?, buffer: ByteBuffer?, bufferSize: Int, sample: Int,
                    channelCount: Int, numberOfFrames: Int) {
            }
        })
    }

    /**
     * The returned surface is where the SDK renders this user. A null return leaves the stream
     * without a window.
     */
    override fun onRemoteStreamAdded(userId: String, isAudioEnabled: Boolean, isVideoEnabled: Boolean,
            isAudioMuted: Boolean, isVideoMuted: Boolean): QNRemoteSurfaceView? {
        Timber.i("onRemoteStreamAdded: user = $userId, hasAudio = $isAudioEnabled, hasVideo = $isVideoEnabled, isAudioMuted = $isAudioMuted, isVideoMuted = $isVideoMuted")
        // The admin always goes to the fixed teacher view, drawn under overlays. Any other user
        // takes the head of the spare pool, drawn as a media overlay above it.
        val targetWindow = if (ADMIN == userId) {
            requireView().findViewById<RemoteVideoView>(R.id.remote_video_view_teacher).also {
                it.getRemoteSurfaceView().setZOrderMediaOverlay(false)
            }
        } else {
            // With no spare window the stream gets no window and no entry in the map.
            if (mUnusedWindowList.size == 0) {
                return null
            }
            mUnusedWindowList.removeAt(0).also {
                it.getRemoteSurfaceView().setZOrderMediaOverlay(true)
            }
        }
        targetWindow.setUserId(userId)
        // The map and list change on the callback thread. The view changes below are posted.
        mUserWindowMap.put(userId, targetWindow)
        mUsedWindowList.add(targetWindow)

        mLiveRoomHandler?.post {
            targetWindow.setVisible(true)
            targetWindow.updateMicrophoneStateView(isAudioMuted)
            targetWindow.setMicrophoneStateVisibility(View.INVISIBLE)
            // A muted or absent video track shows the audio view. It is marked audio-only only
            // when the stream has no video, which keeps onRemoteMute from hiding it later.
            if (isVideoMuted || !isVideoEnabled) {
                targetWindow.setAudioViewVisible(mUsedWindowList.indexOf(targetWindow))
                targetWindow.setAudioOnly(!isVideoEnabled)
            }
        }
        return targetWindow.getRemoteSurfaceView()
    }

    override fun onRemoteStreamRemoved(userId: String) {
        Timber.i("onRemoteStreamRemoved: $userId")
        // The merge slot is freed at once so a new subscriber can take it. The window is released
        // on the main thread.
        clearMergeStreamPos(userId)
        mLiveRoomHandler?.post {
            // Users who never got a window have nothing to release.
            if (!mUserWindowMap.containsKey(userId)) {
                return@post
            }
            val targetWindow = mUserWindowMap.remove(userId)
            targetWindow?.let {
                it.setVisible(false)
                mUsedWindowList.remove(it)
                // The teacher view is not pooled, because onRemoteStreamAdded always gives it to
                // the admin.
                if (userId != ADMIN) {
                    mUnusedWindowList.add(it)
                }
            }
        }
    }

    override fun onSubscribed(userId: String) {
        // Subscribing gives the user a merge tile (admin only) and enables their statistics.
        setMergeRemoteStreamLayout(userId)
        mRTCManager?.setStatisticsInfoEnabled(userId, true, 3000)
    }

    override fun onError(errorCode: Int, description: String) {
        // Any SDK error ends the call, with the code and description as the message.
        reportError("errorCode: $errorCode\ndescription: \n$description")
    }

    override fun onAudioRouteChanged(routing: QNAudioDevice) {

    }

    override fun onCreateMergeJobSuccess(mergeJobId: String) {

    }

    override fun onUserKickedOut(userId: String) {

    }

    private fun getWindowByUserId(userId: String): RTCVideoView? {
        return if (mUserWindowMap.containsKey(userId)) {
            mUserWindowMap[userId]
        } else {
            null
        }
    }

    /**
     * Handler() takes the looper of the thread that builds the fragment. The weak reference lets a
     * pending timeout not keep a destroyed fragment alive, and ref.get() returning null skips the
     * message.
     */
    private class RoomHandler(val ref: WeakReference<LiveRoomFragment>): Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            if (msg == null) {
                return
            }

            when (msg.what) {
                MSG_JOIN_ROOM_TIMEOUT -> {
                    ref.get()?.disconnectWithErrorMessage("加入房间超时")
                }
            }
        }
    }

    private fun clearMergeStreamPos(mergeStreamUserId: String?) {
        // Uses the same monitor as the @Synchronized methods, so clearing and assigning slots
        // cannot interleave.
        synchronized(this) {
            var pos = -1
            // A null or empty id matches no slot, so nothing is cleared.
            if (!TextUtils.isEmpty(mergeStreamUserId)) {
                for (index in mMergeStreamPosition.indices) {
                    if (mergeStreamUserId == mMergeStreamPosition[index]) {
                        pos = index
                        break
                    }
                }
            }
            // pos stays -1 when the user held no slot, and nothing is changed then.
            if (pos >= 0 && pos < mMergeStreamPosition.size) {
                mMergeStreamPosition[pos] = null
            }
        }
    }

    @Synchronized
    fun setTargetWindowParams(userCount: Int, targetPos: Int, targetWindow: RTCVideoView) {
        mLiveRoomHandler?.post {
            when (userCount) {
                1 -> {
                    updateLayoutParams(targetWindow, 0, mScreenWidth, mScreenHeight, 0, 0, -1)
                    if (0 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth, mScreenHeight, 0, 0, -1)
                    } else if (1 == targetPos) {
                        // dp become px with rounding. At density 3.0 the small window is
                        // (120*3+0.5).toInt() = 360 by 480 px.
                        updateLayoutParams(targetWindow, targetPos, (120 * mDensity + 0.5f).toInt(), (160 * mDensity + 0.5f).toInt(), 0, 0, Gravity.END or Gravity.TOP)
                    }
                }
                2 -> {
                    if (0 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth, mScreenHeight, 0, 0, -1)
                    } else if (1 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, (120 * mDensity + 0.5f).toInt(), (160 * mDensity + 0.5f).toInt(), 0, 0, Gravity.END or Gravity.TOP)
                    }
                }
                3 -> {
                    if (0 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 2, mScreenWidth / 2, 0, 0, -1)
                    } else if (1 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 2, mScreenWidth / 2, mScreenWidth / 2, 0, -1)
                    } else {
                        // With three users the third square sits at the start of the second row,
                        // its top margin half the screen width down.
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 2, mScreenWidth / 2, 0, mScreenWidth / 2, Gravity.CENTER_HORIZONTAL)
                    }
                }
                4 -> {
                    if (0 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 2, mScreenWidth / 2, 0, 0, -1)
                    } else if (1 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 2, mScreenWidth / 2, mScreenWidth / 2, 0, -1)
                    } else if (2 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 2, mScreenWidth / 2, 0, mScreenWidth / 2, Gravity.START or Gravity.LEFT)
                    } else {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 2, mScreenWidth / 2, mScreenWidth / 2, mScreenWidth / 2, -1)
                    }
                }
                5, 6, 7, 8, 9 -> {
                    if (0 == targetPos) {
                        // With a 1080 px screen each cell is 360 px, so position 4 gets margins
                        // 360 and 360 and position 8 gets margins 720 and 720.
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 3, mScreenWidth / 3, 0, 0, -1)
                    } else if (1 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 3, mScreenWidth / 3, mScreenWidth / 3, 0, -1)
                    } else if (2 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 3, mScreenWidth / 3, mScreenWidth * 2 / 3, 0, Gravity.END)
                    } else if (3 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 3, mScreenWidth / 3, 0, mScreenWidth / 3, -1)
                    } else if (4 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 3, mScreenWidth / 3, mScreenWidth / 3, mScreenWidth / 3, -1)
                    } else if (5 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 3, mScreenWidth / 3, mScreenWidth * 2 / 3, mScreenWidth / 3, -1)
                    } else if (6 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 3, mScreenWidth / 3, 0, mScreenWidth * 2 / 3, -1)
                    } else if (7 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 3, mScreenWidth / 3, mScreenWidth / 3, mScreenWidth * 2 / 3, -1)
                    } else if (8 == targetPos) {
                        updateLayoutParams(targetWindow, targetPos, mScreenWidth / 3, mScreenWidth / 3, mScreenWidth * 2 / 3, mScreenWidth * 2 / 3, -1)
                    }
                }
                else -> {}
            }
        }
    }

    private fun updateLayoutParams(targetView: RTCVideoView, targetPos: Int, width: Int, height: Int, marginStart: Int, marginTop: Int, gravity: Int) {
        // The cast needs the view's parent to be a ConstraintLayout. Only width, height, top
        // margin and start margin are set.
        val layoutParams = targetView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = width
        layoutParams.height = height
        layoutParams.topMargin = marginTop
        layoutParams.marginStart = marginStart
        targetView.layoutParams = layoutParams
        // The microphone state is hidden only for a window that fills the exact screen size and
        // shown for every smaller one.
        targetView.setMicrophoneStateVisibility(if (width == mScreenWidth && height == mScreenHeight) View.INVISIBLE else View.VISIBLE)
        // A visible audio view is repositioned for the window's new slot.
        if (View.VISIBLE == targetView.getAudioViewVisibility()) {
            targetView.updateAudioView(targetPos)
        }
    }

    private fun toggleToMultiUsersUI(userCount: Int, windowList: List<RTCVideoView>) {
        // windowList needs at least userCount entries. Entry i goes to slot i.
        for (index in 0 until userCount) {
            setTargetWindowParams(userCount, index, windowList[index])
        }
    }

    // first merge stream slot without a user, or -1 if all are taken
    private fun getMergeStreamIdlePos(): Int {
        for (index in mMergeStreamPosition.indices) {
            if (TextUtils.isEmpty(mMergeStreamPosition[index])) {
                return index
            }
        }
        return -1
    }

    /**
     * Runs only for the admin. When all nine slots are taken the user gets no tile.
     */
    @Synchronized
    private fun setMergeRemoteStreamLayout(userId: String) {
        if (!mIsAdmin) return
        val pos = getMergeStreamIdlePos()
        if (pos == -1) return
        // The first subscriber takes slot 0 and is drawn at (320, 608), the bottom-right tile.
        val x = MERGE_STREAM_POS[pos][0]
        val y = MERGE_STREAM_POS[pos][1]
        val zOrder = 1
        mRTCManager?.setMergeStreamLayout(userId, x, y, zOrder, MERGE_STREAM_WIDTH, MERGE_STREAM_HEIGHT)
        // The slot is recorded after the layout call, so clearMergeStreamPos can free it when the
        // user's stream goes.
        mMergeStreamPosition[pos] = userId
    }

    private fun reportError(description: String) {
        // Posting moves the teardown to the main thread, because onError can arrive on an SDK
        // thread.
        mLiveRoomHandler?.post {
            disconnectWithErrorMessage(description)
        }
    }

    internal fun disconnectWithErrorMessage(errorMessage: String) {
        // The call is torn down before the message is logged.
        disconnect()
        logAndToast(errorMessage)
    }

    internal fun logAndToast(msg: String) {
        Timber.d(msg)
        mLiveRoomHandler?.post {
            if (!isPaused && context != null) {
                // messages are only logged, no toast is shown
            }
        }
    }
}
