/*
 * Runs a live lesson screen. It takes a lesson id from saved state, a deep-link query or the
 * extras, builds a LiveModel and LivePresenter pair, and places a whiteboard fragment in the left
 * container and a chat fragment in the right one. Presenter callbacks (ILiveView) and IM commands
 * (onIMActionCmd) then decide what fills the left container: the stream player, the no-stream
 * fragment, the whiteboard or a video-call room. They also decide which overlays appear, such as
 * hand-up, responder, red packet, rewards and the punch panel. Each MQ callback forwards to the
 * same private *OnIM method that its IM command uses, so both channels share one path. The flags
 * isPause, isOnlineLive and mApplyId gate late callbacks, and all delayed UI work goes through
 * mLiveHandler, which is cleared in onDestroy.
 */
package com.dralatro.live.education.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewStub
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager

import com.google.gson.Gson
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.RtnApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.ExamResponderQuestion
import com.dralatro.live.education.data.ExamStatisticResult
import com.dralatro.live.education.data.ExamUploadResult
import com.dralatro.live.education.data.ScoreByPraise
import com.dralatro.live.education.extension.dp2Px
import com.dralatro.live.education.extension.commits
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.extension.hideInputMethod
import com.dralatro.live.education.extension.hideSystemUI
import com.dralatro.live.education.extension.showSystemUI
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.feature.ILiveModel
import com.dralatro.live.education.feature.ILivePresenter
import com.dralatro.live.education.feature.ILiveView
import com.dralatro.live.education.feature.LiveStreamQuality
import com.dralatro.live.education.fragment.LiveChatFragment
import com.dralatro.live.education.fragment.LiveRoomFragment
import com.dralatro.live.education.fragment.LiveWhiteboardFragment
import com.dralatro.live.education.fragment.LiveWithoutStreamFragment
import com.dralatro.live.education.fragment.NewLiveExerciseFragment
import com.dralatro.live.education.fragment.OnFragmentInteractionListener
import com.dralatro.live.education.im.IMActionListener
import com.dralatro.live.education.im.IMMessageFactory
import com.dralatro.live.education.media.ExoMediaPlayer
import com.dralatro.live.education.media.ILivePlayer
import com.dralatro.live.education.model.LiveModel
import com.dralatro.live.education.module.punch.api.PunchApi
import com.dralatro.live.education.module.punch.data.PunchInfoBean
import com.dralatro.live.education.module.punch.data.PunchedStatistics
import com.dralatro.live.education.module.punch.wedget.live.PunchView
import com.dralatro.live.education.module.room.focus.FaceRecognitionFragment
import com.dralatro.live.education.module.room.pk.PKUtil
import com.dralatro.live.education.module.room.pk.ui.layout.PKProgressView
import com.dralatro.live.education.module.room.player.LivePlayer
import com.dralatro.live.education.module.room.player.LivePlayerManager
import com.dralatro.live.education.module.room.player.exo.EXOPlayerFragment
import com.dralatro.live.education.module.room.redpacket.RedPacketDialog
import com.dralatro.live.education.module.room.statistics.ui.LiveStatisticsView
import com.dralatro.live.education.module.room.ui.LiveTeacherView
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.mq.LiveCmd
import com.dralatro.live.education.mq.RedPacketExt
import com.dralatro.live.education.presenter.LivePresenter
import com.dralatro.live.education.rtn.ui.ApplyResponseDialog
import com.dralatro.live.education.rtn.ui.RtcResultDialog
import com.dralatro.live.education.rtn.utils.RtnApplyExt
import com.dralatro.live.education.rtn.utils.RtnConnectingAnimHelper
import com.dralatro.live.education.util.getGson
import com.dralatro.live.education.util.isFastDoubleClick
import com.dralatro.live.education.util.RefreshUtil
import com.dralatro.live.education.util.WordFilter
import com.dralatro.live.education.util.setOnclickAnimation
import com.dralatro.live.education.widget.HandupLayout
import com.dralatro.live.education.widget.LiveAlertDialog
import com.dralatro.live.education.widget.LiveRewardDialog
import com.dralatro.live.education.widget.ResponderCorrectDialog
import com.dralatro.live.education.widget.ResponderStatisticLayout
import com.dralatro.live.education.widget.ResponderView
import com.dralatro.live.education.widget.face.FaceTipPopWindow
import com.dralatro.permission.PermissionHelper
import com.dralatro.permission.PermissionInterface
import com.tendcloud.tenddata.TCAgent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.abs

import org.jetbrains.anko.toast
import org.json.JSONObject

import timber.log.Timber

/**
 * 直播间页面.
 */
class LiveActivity : BaseActivity(), ILiveView, OnFragmentInteractionListener,
    EXOPlayerFragment.OnLivePlayFragmentInteractionListener, PermissionInterface,
    PunchView.PunchStateChangeListener, LiveStatisticsView.LiveStatisticsListener, RedPacketDialog.RedPacketListener, IMActionListener {

    /**
     * Set true in onPause and false in onResume. While it is true, IM commands are dropped, scene
     * switches return early, the auto-hide timer does nothing and the RTC error toast is
     * suppressed.
     */
    internal var isPause: Boolean = false
    /**
     * Real display width, height and density, filled in onCreate from getRealMetrics. All three
     * stay 0 if the window manager cannot be obtained.
     */
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0
    private var mDensity: Float = 0f
    /**
     * Last video-call apply id passed to responseRtnApply. onRequestPermissionsResult uses it to
     * answer the same apply after the permission prompt returns, and it ignores the result while
     * this is empty.
     */
    private var mApplyId: String = ""

    //首次选择清晰度时不上报统计
    private var isInit = true
    /**
     * Lesson id used by every fragment, API call and statistics event. If it is still null at the
     * end of onCreate, the activity shows a toast and finishes before any fragment is built.
     */
    private var courseId: String? = null


    /**
     * Asks for the getPermissions() list at startup; only success initialises the sound engine.
     */
    private var permissonHelper: PermissionHelper? = null
    /**
     * Single correct/incorrect result dialog, built by showIsCorrectDialog on first use and reused
     * on later calls.
     */
    private var dialog : ResponderCorrectDialog? = null
    /**
     * Shared by the leave confirmation, the RTC permission warning and the face-app prompt. The
     * first two dismiss the previous dialog before replacing it, while AlertClickListener builds
     * one only when none is showing.
     */
    internal var mAlertDialog: LiveAlertDialog? = null
    /**
     * Guarded by isShowing in onLiveNotOpen, so repeated not-open notices keep a single dialog.
     */
    private var mLiveNotOpenDialog: LiveAlertDialog? = null
    /**
     * Built on the first red-packet state change and reused for every later packet in this screen.
     */
    private var mRedPacketDialog : RedPacketDialog? = null


    /**
     * Both animators stay null until the first global layout of the content view, so every caller
     * reaches them through safe calls.
     */
    internal var mFullScreenAnimator: FullscreenAnimator? = null
    private var mTopBarAnimator: TopBarAnimator? = null


    /**
     * Player from LivePlayerManager. It is cast to Fragment whenever it is placed in or removed
     * from the left container.
     */
    private var mLivePlayer: LivePlayer? = null

    /**
     * mFaceLevel holds the last attention level reported by the face fragment and is the start
     * point for the next gradual change.
     */
    private var mWindow: FaceTipPopWindow? = null
    private var mFaceLevel = 0

    /**
     * One shared instance, created on first access and reused each time the no-stream scene is
     * presented.
     */
    private val mLiveWithoutStreamFragment: LiveWithoutStreamFragment by lazy {
        LiveWithoutStreamFragment()
    }
    /**
     * Media player built on first access, attached to the presenter in onCreate and returned by
     * getMediaPlayer.
     */
    private val mMediaPlayer: ILivePlayer by lazy { ExoMediaPlayer(this) }


    /**
     * Presenter and model are assigned only when a lesson id is present; every later use goes
     * through a safe call.
     */
    internal var mPresenter: ILivePresenter? = null
    private var mModel: ILiveModel? = null

    private var mWhiteboardFragment: LiveWhiteboardFragment? = null
    private var mNewExerciseFragment: NewLiveExerciseFragment? = null


    private var mChatFragment: LiveChatFragment? = null
    /**
     * Created by the first showFaceFragment(true). The reference survives removal, so a later show
     * re-adds the same instance.
     */
    private var mFaceRecognitionFragment: FaceRecognitionFragment? = null

    /**
     * The only statistic overlay. Each onResponderStatisticShow dismisses the current one and
     * replaces it, and the reopen button shows it again.
     */
    private var mResponderStatisticLayout: ResponderStatisticLayout? = null
    /**
     * Current hand-up overlay. It is kept after dismissal so the floating hand-up button can
     * reopen it.
     */
    internal var handUpLayout: HandupLayout? = null

    /**
     * Time of the last network-lost toast, used to limit that toast to one per 5000 ms.
     */
    private var networkStateShowTime: Long = 0

    /**
     * Created on the thread that runs onCreate, so posted runnables run on the UI thread.
     * onDestroy removes all of its callbacks and sets it to null, so any later postDelayed through
     * ?. does nothing.
     */
    internal var mLiveHandler: Handler? = null
    /**
     * Connecting animation for the video call. Each new apply releases the previous helper before
     * replacing it.
     */
    private var mConnectingAnimHelper: RtnConnectingAnimHelper? = null


    /**
     * True after onPresentLiveScene and false after onPresentLiveWithoutStreamScene. After a video
     * call disconnects, it chooses whether the live or the offline scene is restored.
     */
    private var isOnlineLive: Boolean = true

    /**
     * Online count from the previous update. onLiveMemberChangedOnIM compares the next count
     * against it to damp large jumps.
     */
    private var mCurrNum: Long = 0L

    /**
     * mLiveRewardDialog is built once in onCreate and shows every reward. The other two dialogs
     * are rebuilt for each apply or call result.
     */
    private var mLiveRewardDialog: LiveRewardDialog? = null
    private var mApplyResponseDialog: ApplyResponseDialog? = null
    private var mRtcResultDialog: RtcResultDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Whenever system bar visibility changes, immersive mode is applied again; hideSystemUI
        // runs on every change, and the flag test only adds a log line.
        this.window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            Timber.d("setOnSystemUiVisibilityChange: $visibility")
            if (visibility and (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                Timber.d("setOnSystemUiVisibilityChange: hideSystemUI")
            }
            hideSystemUI()
        }

        mLiveHandler = Handler()

        // Measures the full physical display, including system bar areas, because the screen runs
        // immersive.
        val windowManager = (getSystemService(Context.WINDOW_SERVICE) as WindowManager?)
        if (windowManager != null) {
            val disPlayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getRealMetrics(disPlayMetrics)
            mScreenWidth = disPlayMetrics.widthPixels
            mScreenHeight = disPlayMetrics.heightPixels
            mDensity = disPlayMetrics.density
        }

        permissonHelper = PermissionHelper(this, this)
        // Startup permission request; the result arrives at requestPermissionsSuccess or
        // requestPermissionsFail through the helper.
        permissonHelper?.requestPermissions()

        val intent = getIntent()
        val bundle = intent.extras
        // Lookup order: saved state first, then a deep link with no extras (query parameter
        // lessonId, or "" when the parameter is missing), then the extras. An intent with no
        // extras and no data leaves the id null, and the activity finishes.
        if (savedInstanceState != null) {
            courseId = savedInstanceState.getString(EXTRA_COURSE_ID)
        } else if (null == bundle) {
            if (intent.data != null) {
                // An empty string is non-null, so a link without lessonId still passes the null
                // check below and builds the screen with an empty id.
                courseId = getIntent()?.data?.getQueryParameter("lessonId") ?: ""
            }
        } else {
            courseId = bundle.getString(EXTRA_COURSE_ID)
        }

        setContentView(R.layout.activity_live)
        // The reward dialog is built before any IM or MQ event can need it.
        mLiveRewardDialog = LiveRewardDialog.Builder(this).build()

        val contentView = findViewById<View>(android.R.id.content)
        (contentView as? ViewGroup)?.getChildAt(0)?.viewTreeObserver?.addOnGlobalLayoutListener {
            if (mTopBarAnimator == null) {
                mTopBarAnimator = TopBarAnimator()
            }

            if (mFullScreenAnimator == null) {
                mFullScreenAnimator = FullscreenAnimator()
            }
        }

        // Everything in this block depends on the lesson id; the run branch handles a null id.
        this.courseId?.let {
            mModel = LiveModel(this, it)
            // The presenter receives the media player first and is then attached to this view and
            // to the model created just above.
            mPresenter = LivePresenter(this, it).apply {
                attachLivePlayer(mMediaPlayer)
                attach(this@LiveActivity, mModel!!)
            }
            mWhiteboardFragment = LiveWhiteboardFragment.newInstance()
            // Player instance for this lesson; the second argument is passed through unchanged.
            mLivePlayer = LivePlayerManager.newPlayerInstance(it, 1)
            mChatFragment = LiveChatFragment.newInstance(it)

            // After recreation the fragment manager may restore an old FaceRecognitionFragment.
            // Removing it in the same transaction lets showFaceFragment add a fresh instance,
            // because mFaceRecognitionFragment starts out null.
            val fragMgr = supportFragmentManager
            val fragTran = fragMgr.beginTransaction()
            val allFrag = fragMgr.fragments
            allFrag.forEach {
                if (it is FaceRecognitionFragment) {
                    fragTran.remove(it)
                }
            }
             // Whiteboard goes in the left container and chat in the right one, each tagged with
             // its own TAG so the pair is committed together.
             fragTran.add(cn.dorvemex.live.education.air.R.id.fl_left_container, mWhiteboardFragment!!, mWhiteboardFragment?.TAG)
            fragTran.add(cn.dorvemex.live.education.air.R.id.fl_right_container, mChatFragment!!, mChatFragment?.TAG)
            fragTran.commit()

            // bindViews runs after setContentView and after the id is known, because its listeners
            // read both.
            bindViews()
            RefreshUtil.liveStateChange()

            WordFilter.checkUpdate(this)
            // IM commands from the factory now arrive at onIMActionCmd.
            IMMessageFactory.setListener(this)

        } ?: run {
            // A missing lesson id ends the screen right away, with a toast.
            toast(getString(R.string.enter_live_failure_ucid_empty))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
        isPause = false
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Brings the bars back after a pause. In full screen, show(true) restarts the auto-hide
        // timer; otherwise the bars stay up. If the bar is already visible or still animating,
        // show only cancels the pending auto-hide.
        mFullScreenAnimator?.let {
            mTopBarAnimator?.let { animator ->
                Timber.d("isFullscreen: ${it.isFullscreen}")
                if (it.isFullscreen) {
                    animator.show(true)
                } else {
                    animator.show(false)
                }

            }
        }
        // Statistics are requested again on every resume, so points earned while away are shown.
        updateLiveStatistics(courseId)
        mPresenter?.onResume()

        // Page-start event; onPause sends the matching end event with the same lesson id.
        setStatisticsEvent(true)
    }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause")
        isPause = true
        // Keep-screen-on is held only while the screen is in the foreground.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mPresenter?.onPause()

        setStatisticsEvent(false)
    }

    /**
     * Reports the live page start or end, with the lesson id or "" as the page id.
     */
    private fun setStatisticsEvent(isPageStart: Boolean) {
        ClientStatisticsManager.onPage(this, JSONObject().apply {
            put(Key.PAGE_NAME, Page.LIVE)
            put(Key.PAGE_ID, courseId ?: "")
            put(Key.PAGE_START, isPageStart)
        })
    }

    /**
     * Tear-down order: the presenter is detached first, then the animators release their listeners
     * and timer, every overlay and dialog is dismissed, and the handler queue is dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        showSystemUI()
        mPresenter?.detach()
        mLivePlayer = null
        mChatFragment = null
        mNewExerciseFragment = null
        mFaceRecognitionFragment = null

        mTopBarAnimator?.release()
        mFullScreenAnimator?.release()
        mAlertDialog?.dismiss()
        // The responder is a view in the layout, not a dialog, so it is hidden by lookup.
        findViewById<ResponderView>(R.id.live_responder).hide()
        handUpLayout?.dismiss()
        mResponderStatisticLayout?.dismiss()
        mLiveNotOpenDialog?.dismiss()
        dialog?.dismiss()
        mApplyResponseDialog?.dismiss()
        mRtcResultDialog?.dismiss()
        mConnectingAnimHelper?.release()
        // Dropping every pending runnable stops delayed room swaps, reward dialogs and face-level
        // steps from touching views after destroy.
        mLiveHandler?.removeCallbacksAndMessages(null)
        mLiveHandler = null
        // Clears the room id that the presenter keeps at class level, so the next screen starts
        // from an empty one.
        LivePresenter.liveRoomId = ""

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            // Immersive mode is applied again each time the window regains focus.
            hideSystemUI()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the lesson id is saved; every other field is rebuilt from it in onCreate.
        outState?.run { putString(EXTRA_COURSE_ID, courseId) }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // onCreate has already read the same key, so this only sets the same value again after
        // restore.
        courseId = savedInstanceState?.getString(EXTRA_COURSE_ID)
    }

    override fun onIMActionCmd(ext: LiveCmd?) {
        // A null command, or any command that arrives while paused, is dropped, not queued.
        // Commands not listed below are ignored.
        ext?:return
        if(isPause){
            return
        }
        when(ext.cmd){
            "hand_up_start" ->{
                Log.e("LiveDebug","举手开始 IM")
                onHandUpStateChangedOnIM(true)
            }
            "responder_exam_close" ->{
                onResponderExamStateChangedOnIM(0)
                Log.e("LiveDebug","随堂练结束 IM")
            }
            "live_praise" ->{
                onScorePraisedOnIM(ext.ext)
                Log.e("LiveDebug","个人学分奖励 IM")
            }
            "responder_statistic" ->{
                onResponderStatisticOnIM()
                Log.e("LiveDebug","答题器统计 IM")
            }
            "hand_up_end" ->{
                Log.e("LiveDebug","举手结束 IM")
                onHandUpStateChangedOnIM(false)
            }
            "online_num" ->{
                // The count comes as text. A value that is not a number becomes 0, which hides the
                // counter.
                onLiveMemberChangedOnIM(ext.ext.toLongOrNull()?:0L)
            }
            "responder_exam_statistic" ->{
                onResponderExamStateChangedOnIM(2)
                Log.e("LiveDebug","随堂练统计 IM")
            }
            "responder_open" ->{
                // For responder_open, ext carries the question payload; no responder id is passed,
                // and examState false means a later close also reports exam state 0.
                onResponderStateChangedOnIM(true, ext.ext, "", false)
                Log.e("LiveDebug","答题器开始 IM")
            }
            "responder_exam_open" ->{
                onResponderExamStateChangedOnIM(1)
                Log.e("LiveDebug","随堂练开始 IM")
            }
            "responder_close" ->{
                onResponderStateChangedOnIM(false, "", "",false)
                Log.e("LiveDebug","答题器结束 IM")
            }
            "redpacket" ->{
                // The ext JSON is parsed into RedPacketExt. State 1 opens the packet dialog, and
                // any other state passes open=false.
                val redPacketExt = Gson().fromJson(ext.ext, RedPacketExt::class.java)
                onRedpacketStateChangedOnIM(redPacketExt.redpacketId,redPacketExt.state == 1)
                Log.e("LiveDebug","红包状态变化 IM ${redPacketExt.state}")
            }

        }
    }

    override fun onLiveLongTicked(durationStr: String) {
        // The presenter formats the duration string; this only displays it.
        val tvLiveTicker = findViewById<TextView>(R.id.tv_live_long_ticker)
        tvLiveTicker.text = durationStr
    }

    override fun onLiveSilenceToggled(silence: Boolean) {
        Timber.d("onLiveSilenceToggled: silence $silence")
        mChatFragment?.onSilenceToggled(silence)
    }

    /**
     * true builds a new HandupLayout centred in interactive_layout, unless one is already showing,
     * and hides the reopen button. false hides the button and dismisses a showing layout, but
     * keeps the reference.
     */
    private fun onHandUpStateChangedOnIM(handup: Boolean) {
        Timber.i("onHandUpStateChanged: $handup")
        if (handup) {
            if (handUpLayout?.isShowing() == true) return
            HandupLayout(this).run {
                // All four edges are constrained to the parent, which centres the wrap-content
                // overlay.
                this.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                    this.startToStart = ConstraintSet.PARENT_ID
                    this.endToEnd = ConstraintSet.PARENT_ID
                    this.topToTop = ConstraintSet.PARENT_ID
                    this.bottomToBottom = ConstraintSet.PARENT_ID
                }

                // Left and right choices each publish a hand-up through the presenter; see
                // LeftHandUpHandler and RightHandUpHandler.
                this.onHandup = LeftHandUpHandler()

                this.onHandupRight = RightHandUpHandler()

                // Cancelling the overlay calls handUpDismiss, which brings back the floating
                // button so the user can reopen it.
                this.cancelListener = {
                    handUpDismiss()
                }

                val interactiveLayout = this@LiveActivity.findViewById<ConstraintLayout>(R.id.interactive_layout)
                this.showWithAnimation(interactiveLayout, courseId?:"")

                val btnHandUpShow = this@LiveActivity.findViewById<TextView>(R.id.btn_show_handup_dialog)
                btnHandUpShow.visibility = View.GONE
                // Stored only after showing, so the isShowing guard above sees this instance on
                // the next command.
                handUpLayout = this
            }
        } else {
            val btnHandUpShow = findViewById<TextView>(R.id.btn_show_handup_dialog)
            btnHandUpShow.visibility = View.GONE
            handUpLayout?.let {
                if(it.isShowing()){
                    it.dismiss()
                }
            }

        }
    }

    /**
     * MQ path; it shares the IM handling.
     */
    override fun onHandUpStateChanged(handUp: Boolean) {
        Log.e("LiveDebug","举手 MQ $handUp")
        onHandUpStateChangedOnIM(handUp)
    }


    /**
     * Shows the reopen button at once when a layout exists. After 500 ms it shows the button again
     * if the layout is not showing and still valid; the delayed check reads handUpLayout again,
     * not the captured one.
     */
    internal fun handUpDismiss() {
        handUpLayout?.let {
            val btnHandUpShow = findViewById<TextView>(R.id.btn_show_handup_dialog)
            btnHandUpShow.visibility = View.VISIBLE
            mLiveHandler?.postDelayed(Runnable {
                if (!handUpLayout!!.isShowing() && handUpLayout!!.valid){
                    val btnHandUpShow = findViewById<TextView>(R.id.btn_show_handup_dialog)
                    btnHandUpShow.visibility = View.VISIBLE
                }
            },500)

        }
    }


    private fun onResponderExamStateChangedOnIM(state: Int, reponderId: String = "") {
    }

    /**
     * Callers in this class pass 0 when a responder closes and 2 after exam statistics are shown;
     * IM passes 1 on open, 0 on close and 2 on statistics.
     */
    override fun onResponderExamStateChanged(state: Int, reponderId: String) {
        Log.e("LiveDebug","随堂练 MQ $state")
        onResponderExamStateChangedOnIM(state, reponderId)
    }

    /**
     * show=true opens the responder view with a question resolved from ext, unless it is already
     * showing. show=false hides it and its reopen button, and reports exam state 0 unless
     * examState is set.
     */
    private fun onResponderStateChangedOnIM(show: Boolean, ext: String, responderID: String, examState:Boolean) {
        Timber.i("onResponderStateChanged: $show......$ext....$responderID")

        // Any statistic overlay from the previous question is dismissed before the next state is
        // applied.
        mResponderStatisticLayout?.dismiss()

        if (show) {
            if (findViewById<ResponderView>(R.id.live_responder).isShowing) return
            findViewById<ResponderView>(R.id.live_responder).run {
                this.submit = ResponderStateChangedSubmit(this, this@LiveActivity)

                // The responder's waiting callback goes to the same statistic overlay that the
                // presenter uses.
                this.showWaiting = {
                   onResponderStatisticShow(it)
                }

                // The presenter resolves the question from ext and hands the options back through
                // the callback, which looks up the view again.
                mPresenter?.responderQuestion(ext) {
                    this@LiveActivity.findViewById<ResponderView>(R.id.live_responder).setOptions(it)
                }
            }
        } else {
            findViewById<ResponderView>(R.id.live_responder).hide()
            val btnResponderShow = findViewById<TextView>(R.id.btn_show_responder_dialog)
            btnResponderShow.visibility = View.GONE
            if(!examState){
                onResponderExamStateChanged(0)
            }
        }
    }

    override fun onResponderStateChanged(show: Boolean, ext: String, responderID: String, examState: Boolean) {
        Log.e("LiveDebug","答题器开始 MQ $show")
        onResponderStateChangedOnIM(show, ext, responderID, examState)
    }


    /**
     * Builds the dialog once, with the lesson id and this activity as listener, then shows the
     * open or closed state for the given packet id.
     */
    private fun onRedpacketStateChangedOnIM(redpacketId: String, open:Boolean){
        Timber.d("onRedpacketStateChanged redpacketId $redpacketId open $open")
        if(mRedPacketDialog == null){
            mRedPacketDialog = RedPacketDialog.Builder(this,courseId?:"",this)
                .build()
        }
        mRedPacketDialog?.showDialog(open,redpacketId)
    }

    override fun onRedpacketStateChanged(redpacketId: String, open: Boolean) {
        Log.e("LiveDebug","红包状态变化 MQ $open")
        onRedpacketStateChangedOnIM(redpacketId, open)
    }

    /**
     * The credit is added to the no-stream fragment's score whether or not it is visible.
     * addScoreInLive then refreshes the statistics view, with 0 experience.
     */
    override fun onReceivedRedpacket(credit: Int) {
        mLiveWithoutStreamFragment.addScore(credit)
        addScoreInLive(credit, 0)
    }

    /**
     * Parses the praise JSON. If the praised student is someone else, their name is shown on the
     * reward. If it is the current user (student_id equal to studentId as text, for example "42"
     * and 42), the name stays "" and the statistics refresh.
     */
    private fun onScorePraisedOnIM(praisedScore: String) {
        val scorePraised = getGson().fromJson(praisedScore, ScoreByPraise::class.java)
        var userDisplayName = ""
        if (scorePraised.student_id != BaseActivity.studentId.toString()) {
            userDisplayName  = scorePraised.student_name
        } else {
            addScoreInLive(scorePraised.reward_score, scorePraised.reward_score)
        }
        mLiveRewardDialog?.showReward(scorePraised.reward_score, scorePraised.praise_reason, userDisplayName,courseId)
    }


    override fun onScorePraised(praisedScore: String) {
        Log.e("LiveDebug","个人学分奖励 MQ")
        onScorePraisedOnIM(praisedScore)
    }


    /**
     * While the responder is open, the pending answer is auto-submitted first and statistics are
     * requested in its callback, so the submitted answer is counted; otherwise statistics are
     * requested at once.
     */
    private fun onResponderStatisticOnIM() {
        if (findViewById<ResponderView>(R.id.live_responder).isShowing) {
            findViewById<ResponderView>(R.id.live_responder).autoSubmit {
                mPresenter?.statistic()
            }
        } else {
            mPresenter?.statistic()
        }
    }

    override fun onResponderStatistic() {
        Log.e("LiveDebug","答题器统计 MQ")
        onResponderStatisticOnIM()
    }

    /**
     * 点击提交显示的弹窗
     */
    override fun onResponderStatisticShow(result: Any) {
        // Replaces any showing overlay and correctness dialog with a new centred
        // ResponderStatisticLayout, then fills it by result type. Types other than the three
        // handled below leave the new overlay empty.
        Timber.d("onResponderStatisticShow: ${result.javaClass}")

        mResponderStatisticLayout?.let {
            if (it.isShowing()) {
                it.dismiss()
            }
        }
        dialog?.dismiss()
        ResponderStatisticLayout(this).run {
            this.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                this.startToStart = ConstraintSet.PARENT_ID
                this.endToEnd = ConstraintSet.PARENT_ID
                this.topToTop = ConstraintSet.PARENT_ID
                this.bottomToBottom = ConstraintSet.PARENT_ID
            }

            // Closing the overlay also hides the responder view.
            this.cancelListener = {
                this@LiveActivity.findViewById<ResponderView>(R.id.live_responder).hide()
                ResponderStatisticShowLambda(this@LiveActivity).invoke(it)
            }

            val parentView = this@LiveActivity.findViewById<ConstraintLayout>(R.id.interactive_layout)
            this.showWithAnimation(parentView)

            // While the overlay is up, the reopen button is hidden; it is the way back after the
            // overlay is cancelled.
            val btnResponderShow = this@LiveActivity.findViewById<TextView>(R.id.btn_show_responder_dialog)
            btnResponderShow.visibility = View.GONE

            mResponderStatisticLayout = this
        }

        // An exam result fills the overlay, reports exam state 2, and after 10 000 ms shows a
        // reward only when add_score > 0. The label adds the experience part only when
        // add_experience > 0; for example, score 3 with experience 0 gives a score-only label.
        if (result is ExamStatisticResult) {
            mResponderStatisticLayout?.setResult(result)
            onResponderExamStateChanged(2)
            mLiveHandler?.postDelayed({
                    if(result.add_score > 0) {
                    if (result.add_experience > 0){
                    mLiveRewardDialog?.showReward(result.add_score, "课堂练习排名第"+result.ranking+"名","学分+" + result.add_score+ "    经验+" + result.add_experience, courseId)
                } else {
                    mLiveRewardDialog?.showReward(result.add_score, "课堂练习排名第"+result.ranking+"名","学分+" + result.add_score, courseId)
                }
                } },10000)

        } else if (result is ExamUploadResult) {
            // Correctness is true only for correct_status 1. The new overlay is dismissed, so only
            // the correctness dialog stays.
            showIsCorrectDialog(result.correct_status == 1, result.order)
            mResponderStatisticLayout?.dismiss()
        } else if (result is ExamResponderQuestion) {
            // A single answered question records the answer, order and elapsed time in the
            // overlay, with 0 as the last argument.
            mResponderStatisticLayout?.answerSuccess(result.answer, result.order, result.elapsed_time, 0)
        }
    }

    /**
     * The first call builds and shows the dialog with the correctness, order and immersive flag.
     * Later calls only set the correctness and show it again, so the order is passed only on the
     * first build.
     */
    private fun showIsCorrectDialog(status: Boolean, order: Int) {
        if (dialog == null) {
            dialog = ResponderCorrectDialog.Builder(this).run {
                this.isCorrect = status
                this.userOrder = order
                this.hideSystemUI = true
                this.show()
            }
        }else{
            dialog!!.setIsCorrect(status)
            dialog!!.show()
        }
    }

    /**
     * Refreshes the no-stream fragment's score when it is visible; this needs a non-null courseId.
     * After 10 000 ms it shows a reward when score > 0, and the label uses the same number for
     * both credit and experience.
     */
    fun showAddScore(score: Int,ranking: Int) {
        if(mLiveWithoutStreamFragment.isVisible){
            mLiveWithoutStreamFragment.updateScoreInLive(BaseActivity.studentId.toString(), courseId!!)
        }
        mLiveHandler?.postDelayed({
            if(score > 0) {
                mLiveRewardDialog?.showReward(score, "课堂练习排名第"+ranking+"名","学分+" + score + " 经验+" + score, courseId)

            } },10000)
    }

    /**
     * Shows each countdown value. On completion the view becomes INVISIBLE, not GONE, so the
     * layout keeps its space.
     */
    override fun onCountingDown(currentValue: Long, completed: Boolean) {
        Timber.d("onCountingDown: currentValue $currentValue")
        val tvPrepareCountDown = findViewById<TextView>(R.id.tv_prepare_countdown)
        tvPrepareCountDown.text = currentValue.toString()
        tvPrepareCountDown.visibility = View.VISIBLE
        if (completed) {
            tvPrepareCountDown.visibility = View.INVISIBLE
        }
    }

    override fun getPermissions(): Array<String> {
        // Both permissions are requested together at startup through the helper.
        return arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
    }


    /**
     * A refusal leaves the sound engine uninitialised.
     */
    override fun requestPermissionsFail() {
    }

    /**
     * The sound engine starts only after the startup permissions are granted.
     */
    override fun requestPermissionsSuccess() {
        if (applicationContext != null) {
            EducationApplication.singSoundEngine.initEngineNative(applicationContext)
        }
    }

    /**
     * Only REQUEST_CODE_RTN with a pending mApplyId is handled here. If all are granted, the same
     * apply is accepted again. If any is denied, a warning appears whose button declines the
     * apply. An empty grantResults counts as all granted, because the loop never clears the flag.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.i( "onRequestPermissionsResult requestCode $requestCode permissions $permissions grantResults $grantResults")

        when (requestCode) {
            REQUEST_CODE_RTN -> if (!TextUtils.isEmpty(mApplyId)) {
                var isAllPermissionsGranted = true
                for (grantResult in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllPermissionsGranted = false
                    }
                }
                if (isAllPermissionsGranted) {
                    responseRtnApply(mApplyId, true)
                } else {
                    // The previous alert is dismissed so that only one warning is on screen.
                    mAlertDialog?.dismiss()
                    mAlertDialog = LiveAlertDialog.Builder(this).run {
                        this@LiveActivity.setTitle(getString(R.string.warming))
                        this.message = getString(R.string.lack_permission_in_rtn_content)
                        this.neutralText = getString(R.string.known)
                        this.onNeutral = {
                            responseRtnApply(mApplyId, false)
                        }
                        this.show()
                    }
                }
            }
        }
    }

    /**
     * Loading is shown on the whiteboard, which is the left scene at startup.
     */
    override fun onLoadingLiveData(loading: Boolean) {
        mWhiteboardFragment?.toggleLoadingState(loading)
    }




    /**
     * On success, fills chat, teacher and title views from the lesson data and ends the whiteboard
     * loading. On failure, leaves the whiteboard in an error state with a retry callback that
     * calls prepareLiveCourse again.
     */
    override fun onLiveDataChanged(success: Boolean, userBadgeName:String?, studentDisplayName: String?, teacherName: String?, teacherAvatar: String?, courseName: String?,
                                   termModel: Int?, isUpload: Int?, uploadToken:String?, uploadKey:String?, assistantName: String?, assistantAvatar: String?) {
        Timber.d("mWhiteboardFragment isAdded: ${mWhiteboardFragment?.isAdded} isVisible: ${mWhiteboardFragment?.isVisible}")

        Timber.i(
            "onLiveDataChanged success:$success, teacherName:$teacherName, teacherAvatar:$teacherAvatar, courseName"+
                    " $courseName,liveTermModel:$termModel"
        )
        Timber.d("badgeName: $userBadgeName")
        if (success) {
            mChatFragment?.badgeName = userBadgeName?:""

            mWhiteboardFragment?.toggleLoadingState(false, true)

            // A ViewStub is removed from the hierarchy when inflated. The first success inflates
            // it, and later calls find null and update the inflated teacher view directly.
            if (findViewById<ViewStub>(R.id.stub_live_teacher) != null) {
                findViewById<ViewStub>(R.id.stub_live_teacher).inflate()?.let {
                    findViewById<LiveTeacherView>(R.id.view_live_teacher).setLiveTeacherInfo(teacherName, teacherAvatar, assistantName, assistantAvatar)
                }
            } else {
                findViewById<LiveTeacherView>(R.id.view_live_teacher).setLiveTeacherInfo(teacherName, teacherAvatar, assistantName, assistantAvatar)
            }
            val view = findViewById<TextView>(R.id.tv_live_title)
            if (view != null) {
                findViewById<TextView>(R.id.tv_live_title).text = courseName
            }

            // A null term model is passed as 0.
            mWhiteboardFragment?.setLiveModel(termModel?:0)

            mChatFragment?.studentDisplayName = studentDisplayName?:""
        } else {
            mWhiteboardFragment?.toggleLoadingState(false, false) {
                mPresenter?.prepareLiveCourse()
            }
        }
    }

    override fun onPresentWhiteboardScene(title: String, content: String, alignCenter: Boolean) {
        Timber.i("onPresentWhiteboardScene: title $title, content $content, alignCenter $alignCenter")
        // While paused the scene is not switched, so a whiteboard push during pause is not shown.
        if (isPause) {
            return
        }
        // The quality spinner is hidden because no stream is playing.
        findViewById<Spinner>(R.id.spinner_live_stream_quality)?.visibility = View.INVISIBLE

        // The whiteboard replaces the left scene only when it is not visible. The state-loss
        // commit is used when the fragment reports saved state.
        mWhiteboardFragment?.let {
            if (!it.isVisible) {
                val fragTran = supportFragmentManager.beginTransaction()
                fragTran.replace(cn.dorvemex.live.education.air.R.id.fl_left_container, it)
                if (it.isStateSaved) {
                    fragTran.commitAllowingStateLoss()
                } else {
                    fragTran.commit()
                }
            }
        }

        mWhiteboardFragment?.presentNormalContent(title, content, alignCenter)
    }

    /**
     * Shows the no-stream fragment in the left container unless paused, then asks it to load the
     * lesson info for the current student; courseId must be non-null here.
     */
    private fun presentOfflineLiveFrag() {
        if (isPause) {
            return
        }
        findViewById<Spinner>(R.id.spinner_live_stream_quality)?.visibility = View.INVISIBLE
        if (!mLiveWithoutStreamFragment.isVisible) {
            val fragTran = supportFragmentManager.beginTransaction()
                .replace(cn.dorvemex.live.education.air.R.id.fl_left_container, mLiveWithoutStreamFragment)
            if (mLiveWithoutStreamFragment.isStateSaved) {
                fragTran.commitAllowingStateLoss()
            } else {
                fragTran.commit()
            }
        }

        mLiveWithoutStreamFragment.getLiveInfo(BaseActivity.studentId.toString(), courseId!!)

    }

    override fun onPresentLiveWithoutStreamScene() {
        // The flag is set before the pause check inside presentOfflineLiveFrag, so a later restore
        // picks the right scene even when presenting was skipped.
        isOnlineLive = false
        presentOfflineLiveFrag()
    }

    override fun onPresentLiveScene(liveOnScreen:Boolean, liveModel: Int) {
        // Set before the pause check, for the same reason as in the offline scene.
        isOnlineLive = true
        if (isPause) {
            return
        }
        // The live scene shows the quality spinner, the stream player and the face fragment.
        findViewById<Spinner>(R.id.spinner_live_stream_quality).visibility = View.VISIBLE
        presentLiveFrag()
        showFaceFragment(true)

        // liveOnScreen enters full screen and starts the bar auto-hide, but only when not already
        // full screen; a transition in progress makes on() do nothing.
        if(liveOnScreen) {
            mFullScreenAnimator?.let {
                if (!it.isFullscreen) {
                    it.on()
                    mTopBarAnimator?.autoHide()
                    TCAgent.onEvent(baseContext, tag, "切换到全屏")
                }
            }
        }
    }

    /**
     * Clears every interactive overlay and dialog without touching the left scene.
     */
    override fun onLiveStateReset() {
        Timber.i("onLiveStateReset")
        mAlertDialog?.dismiss()
        findViewById<ResponderView>(R.id.live_responder).hide()
        handUpLayout?.dismiss()
        mResponderStatisticLayout?.dismiss()
        dialog?.dismiss()
    }

    override fun onPresentExerciseScene() {
        Timber.i("onPresentExerciseScene")

        if (isPause) {
            return
        }
    }


    /**
     * Marks the course list for refresh, puts the whiteboard back if it was removed, and hides the
     * chat input. After 1000 ms the assessment is shown, with the PK result first when PK is
     * enabled and this lesson was not refused.
     */
    override fun onLiveAssessPresent(liveId: String, subjectId: Int, liveLong: Int, liveWatchLong: Long) {
        // 通知我的课表刷新
        RefreshUtil.courseCenterNew = true

        mWhiteboardFragment?.let {
            if (!it.isAdded) {
                val fragTran = supportFragmentManager.beginTransaction()
                fragTran.replace(cn.dorvemex.live.education.air.R.id.fl_left_container, it)
                if (it.isStateSaved) {
                    fragTran.commitAllowingStateLoss()
                } else {
                    fragTran.commit()
                }
            }
        }
        // PK branch: statistics refresh, then the PK result, then the assessment with false as the
        // last flag; without PK, only the assessment, with true.
        mLiveHandler?.postDelayed(Runnable {
            if(LivePresenter.liveEnablePK && !PKUtil.isRefuseTheLive(this, courseId?:"")) {
                updateLiveStatistics(courseId)
                mWhiteboardFragment?.presentPKResult(courseId!!)
                mWhiteboardFragment?.presentAssess(courseId?:"", liveId, subjectId, liveLong, liveWatchLong, false)
            } else {
                mWhiteboardFragment?.presentAssess(courseId?:"", liveId, subjectId, liveLong, liveWatchLong, true)
            }
        },1000)
        mChatFragment?.let {
            if (it.isVisible) {
                it.hideChatInput()
            }
        }
    }

    override fun onTogglePlayMusic(isShow: Boolean) {
        Timber.i("onTogglePlayMusic, isShow: $isShow")
        mWhiteboardFragment?.onTogglePlayMusic(isShow)
    }

    /**
     * Shows one not-open notice. Its button finishes the activity, so the user cannot stay in an
     * unopened lesson.
     */
    override fun onLiveNotOpen() {
        Timber.i("onLiveNotOpen")
        if (mLiveNotOpenDialog?.isShowing == true) {
            return
        }


        mLiveNotOpenDialog = LiveAlertDialog.Builder(this).run {
            this.message = getString(R.string.live_has_not_been_openned)
            this.neutralText = getString(R.string.known)
            this.onNeutral = {
                finish()
            }
            this.hideSystemUI = true
            this.show()
        }
    }

    /**
     * Only lost connections are reported, at most once per 5000 ms. For example, a loss at 0 ms
     * and another at 3000 ms give one toast; a loss at 6000 ms gives a second.
     */
    override fun onNetworkReachabilityChanged(networkInfo: NetworkInfo) {
        if (!networkInfo.isConnectedOrConnecting) {
            val nowTime = System.currentTimeMillis()
            if (nowTime - networkStateShowTime > 5000) {
                toast(getString(R.string.network_lost))
                networkStateShowTime = nowTime
            }
        }
    }


    private fun bindViews() {
        // Empty click listeners make both bars clickable, so taps on them are consumed and do not
        // reach the left container's toggle.
        findViewById<ConstraintLayout>(R.id.cl_live_actionbar).setOnClickListener {

        }

        findViewById<ConstraintLayout>(R.id.cl_live_bottom_bar).setOnClickListener {
        }

        // Tapping the left scene toggles the bars only in full screen, or before the animator
        // exists, and never during a layout transition. Showing goes through show(true), so the
        // auto-hide timer restarts.
        findViewById<FrameLayout>(R.id.fl_left_container).setOnClickListener {
            if (mFullScreenAnimator == null || mFullScreenAnimator!!.isFullscreen) {
                if (mFullScreenAnimator == null || !mFullScreenAnimator!!.isAnimating) {
                    mTopBarAnimator?.let {
                        if (it.isActionBarVisible) {
                            it.hide()
                        } else {
                            it.show(true)
                        }
                    }

                    hideInputMethod()
                }
            }
        }

        // Both the up button and the title open the leave confirmation instead of finishing at
        // once.
        findViewById<TextView>(R.id.btn_home_up).setOnClickListener {
            showLeaveDialog()
        }

        findViewById<TextView>(R.id.tv_live_title).setOnClickListener {
            showLeaveDialog()
        }

        findViewById<TextView>(R.id.btn_show_handup_dialog).setOnclickAnimation()

        findViewById<TextView>(R.id.btn_show_responder_dialog).setOnclickAnimation()

        // The reopen button shows the stored hand-up overlay again and hides itself; quick repeat
        // taps are ignored.
        findViewById<TextView>(R.id.btn_show_handup_dialog).setOnClickListener {
            if (isFastDoubleClick()) return@setOnClickListener
            handUpLayout?.let {
                val interactive_layout = findViewById<ConstraintLayout>(R.id.interactive_layout)
                it.showWithAnimation(interactive_layout, courseId?:"")
            }
            it.visibility = View.GONE
        }

        // Same pattern for the statistic overlay.
        findViewById<TextView>(R.id.btn_show_responder_dialog).setOnClickListener {
            if (isFastDoubleClick()) return@setOnClickListener
            mResponderStatisticLayout?.let {
                val interactive_layout = findViewById<ConstraintLayout>(R.id.interactive_layout)
                it.showWithAnimation(interactive_layout)
            }
            it.visibility = View.GONE
        }

        // Full screen toggles only when the chat fragment allows it, or when there is none. The
        // statistics label records the state before the toggle; entering starts auto-hide, and
        // leaving shows the bars without it.
        findViewById<ImageButton>(R.id.btn_toggle_fullscreen).setOnClickListener {
            if (mChatFragment == null || mChatFragment!!.canToggleFullScreen()) {
                hideInputMethod()
                mFullScreenAnimator?.let {
                    ClientStatisticsManager.onEvent(this,JSONObject().apply {
                        put(Key.PAGE_NAME,Page.LIVE)
                        put(Key.EVEBT_LABEL,if (it.isFullscreen) "退出全屏" else "切换到全屏")
                        put(Key.EVEBT_ID,"切换全屏")

                    },JSONObject().apply {
                        put(Key.LESSON_ID,courseId)
                    })
                    if (it.isFullscreen) {
                        it.off()
                        mTopBarAnimator?.show(false)
                        TCAgent.onEvent(baseContext, tag, "退出全屏")
                    } else {
                        it.on()
                        mTopBarAnimator?.autoHide()
                        TCAgent.onEvent(baseContext, tag, "切换到全屏")
                    }
                }
            }
        }

        // Quality spinner from a string array, starting at index 1.
        val adapter = ArrayAdapter.createFromResource(this, R.array.live_stream_quality,
            R.layout.spinner_item_live_stream_quality)
        adapter.setDropDownViewResource(R.layout.dropdown_item_live_stream_quality)
        findViewById<Spinner>(R.id.spinner_live_stream_quality).adapter = adapter
        findViewById<Spinner>(R.id.spinner_live_stream_quality).setSelection(1)

        findViewById<Spinner>(R.id.spinner_live_stream_quality)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int,
                                        id: Long) {
                Timber.d("onItemSelected: position $position, id $id")
                var label  = ""
                // Position 0 maps to LOW, 1 to NORMAL and any other to HIGH, with a matching
                // TCAgent event. The player receives the raw position, not the enum.
                val quality = when (position) {
                    0 -> {
                        TCAgent.onEvent(baseContext, tag, "切换到流畅")
                        label = "切换到流畅"
                        LiveStreamQuality.LOW
                    }

                    1 -> {
                        TCAgent.onEvent(baseContext, tag, "切换到标清")
                        label = "切换到标清"
                        LiveStreamQuality.NORMAL
                    }

                    else -> {
                        TCAgent.onEvent(baseContext, tag, "切换到高清")
                        label = "切换到高清"
                        LiveStreamQuality.HIGH
                    }
                }
                mLivePlayer?.selectPlayerQuality(position)
                //第一次进页面不用打点统计
                if (!isInit) {
                    ClientStatisticsManager.onEvent(this@LiveActivity,JSONObject().apply {
                        put(Key.PAGE_NAME,Page.LIVE)
                        put(Key.EVEBT_ID,"切换清晰度")
                        put(Key.EVEBT_LABEL,label)
                    },JSONObject().apply {
                        put(Key.LESSON_ID,courseId)
                    })
                } else {
                    isInit = false
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Choosing not to use the face service removes the face fragment and hides both face
        // hints.
        findViewById<TextView>(R.id.tv_face_not_service).setOnClickListener {
            showFaceFragment(false)
            findViewById<TextView>(R.id.tv_face_not_service).visibility = View.GONE
            findViewById<TextView>(R.id.tv_face_not_open).visibility = View.GONE
        }

        // The open-face hint hides the punch panel and asks the face fragment to grant camera
        // access.
        findViewById<TextView>(R.id.tv_face_not_open).setOnClickListener {
            if (isFastDoubleClick()) return@setOnClickListener
            if (findViewById<PunchView>(R.id.punch_view) != null) {
                if(findViewById<PunchView>(R.id.punch_view).visibility == View.VISIBLE) {
                    findViewById<PunchView>(R.id.punch_view).hide()
                }
            }
            mFaceRecognitionFragment?.let {
                it.onFaceAllow()
            }
        }

        // The more button leaves full screen, shows the bars without auto-hide, and hides the
        // punch panel.
        findViewById<TextView>(R.id.iv_live_room_more).setOnClickListener {
            mFullScreenAnimator?.off()
            mTopBarAnimator?.show(false)
            TCAgent.onEvent(baseContext, tag, "退出全屏")
            if (findViewById<PunchView>(R.id.punch_view) != null) {
                if(findViewById<PunchView>(R.id.punch_view).visibility == View.VISIBLE) {
                    findViewById<PunchView>(R.id.punch_view).hide()
                }
            }
        }
    }

    /**
     * 0 hides the counter. Otherwise the text changes only when the jump from the previous count
     * is under 50, but the new count is always stored. For example, 0 → 80 keeps the old text, the
     * next 90 shows 90, and 90 → 200 keeps 90 until a nearby count follows.
     */
    private fun onLiveMemberChangedOnIM(onlineNum: Long) {
        Timber.d("onOnlineNumChanged: $onlineNum")
        if(onlineNum == 0L){
            findViewById<TextView>(R.id.tv_online_num)?.visibility = View.INVISIBLE
        }else{
            findViewById<TextView>(R.id.tv_online_num)?.visibility = View.VISIBLE
            if(abs(onlineNum - mCurrNum) < 50){
                findViewById<TextView>(R.id.tv_online_num)?.text = onlineNum.toString()
            }
            mCurrNum = onlineNum
        }
    }

    override fun onLiveMemberChanged(onlineNum: Long) {
        onLiveMemberChangedOnIM(onlineNum)
    }

    /**
     * OPENED shows a waiting response dialog and prepares the connecting animation, but only on
     * devices with a front camera. CLOSED dismisses the dialog and disconnects any room fragment.
     * Other states are ignored.
     */
    override fun onReceiveRtnApply(ext: RtnApplyExt) {
        Log.e("LiveDebug","连麦 $ext")
        if (ext.applyState == "OPENED") {
            if (!this.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                return
            }

            // A dialog from an earlier apply is dismissed before being replaced.
            mApplyResponseDialog?.let {
                if (it.isShowing) {
                    mApplyResponseDialog?.dismiss()
                }
            }

            mApplyResponseDialog = ApplyResponseDialog.Builder(this).run {
                this.onPositive = {
                    responseRtnApply(ext.applyId, true)
                }

                this.onNegative = {
                    responseRtnApply(ext.applyId, false)
                }

                // The neutral button does nothing, while cancelling releases the connecting
                // animation.
                this.onNeutral = {  }

                this.onCancel = DialogInterface.OnCancelListener {
                    mConnectingAnimHelper?.release()
                }

                this.hideSystemUI = true

                // Centres a 487 dp dialog over the left container. For example, a 1600 px
                // container at density 2 gives 974 px and a margin of (1600 − 974) / 2 = 313.
                val width = 487.dp2Px(this@LiveActivity)
                val parentView = findViewById<FrameLayout>(R.id.fl_left_container)
                this.marginStart = (parentView.width - width) / 2
                this.build()
            }.apply {
                this.state = ApplyResponseDialog.ApplyResponseDialogState.WAITING
                show()
            }

            mConnectingAnimHelper?.release()
            // The helper takes over the connecting image and text views; prepare runs before
            // start, which is called when the room is entered or left.
            mConnectingAnimHelper = RtnConnectingAnimHelper(this).apply {
                this.animImage = findViewById<ImageView>(R.id.img_rtc_connecting)
                this.animText = findViewById<TextView>(R.id.tv_rtc_connecting)
            }
            mConnectingAnimHelper?.prepare()

        } else if (ext.applyState == "CLOSED") {
            mApplyResponseDialog?.dismiss()
            (supportFragmentManager.findFragmentByTag(TAG_ROOM_FRAG) as? LiveRoomFragment)?.disconnect()
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun responseRtnApply(applyId: String, accept: Boolean) {
        Timber.d("responseRtnApply applyId $applyId accept $accept")
        mApplyId = applyId
        val lessonId: String = courseId?: ""
        val userId = Personal.uid
        if (TextUtils.isEmpty(lessonId) || TextUtils.isEmpty(userId)) {
            mApplyResponseDialog?.dismiss()
            mConnectingAnimHelper?.release()
            return
        }

        if (accept) {
            var isPermissionGranted = true
            for (p in LiveRoomFragment.MANDATORY_PERMISSIONS) {
                if (checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    isPermissionGranted = false
                    break
                }
            }

            if (!isPermissionGranted) {
                if (Build.VERSION.SDK_INT >= 23) {
                    // On API 23 and above the system prompt is shown; its result arrives at
                    // onRequestPermissionsResult, which calls this method again.
                    this.requestPermissions(LiveRoomFragment.MANDATORY_PERMISSIONS, REQUEST_CODE_RTN)
                }
                return
            }

            // Declining closes and drops the dialog at once; accepting keeps it, in LOADING state,
            // until the server answers.
            mApplyResponseDialog?.state = ApplyResponseDialog.ApplyResponseDialogState.LOADING
        } else {
            mApplyResponseDialog?.dismiss()
            mApplyResponseDialog = null
        }

        val status = if (accept) "ACCEPTED" else "DENIED"
        // Sends ACCEPTED or DENIED on the io scheduler and handles the result on the main thread.
        // It is disposed at ON_DESTROY, so no callback runs after the screen is gone.
        RtnApis.SERVER.responseApply(lessonId, userId, applyId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            mConnectingAnimHelper?.release()
                            if (accept) {
                                // Errors always release the animation. Only an accept also closes
                                // the dialog, with a toast shown unless paused.
                                mApplyResponseDialog?.dismiss()
                                if (!isPause) {
                                    toast(getString(R.string.response_apply_error))
                                }
                            }
                        },
                        onNext = {
                            Timber.d("response apply, $it")
                            if (accept) {
                                // Only accepts react to the reply. Code 10000 with user.win enters
                                // the room; any other code, or 10000 without a win, marks the
                                // dialog OUTDATED and releases the animation.
                                if(it.code != 10000) {

                                    if(it.code != 11201) {
                                        mApplyResponseDialog?.state = ApplyResponseDialog.ApplyResponseDialogState.OUTDATED
                                        mConnectingAnimHelper?.release()
                                    } else {
                                        mApplyResponseDialog?.state = ApplyResponseDialog.ApplyResponseDialogState.OUTDATED
                                        mConnectingAnimHelper?.release()
                                    }
                                } else if(it.user.win) {
                                    mApplyResponseDialog?.dismiss()

                                    // The face fragment's surface and preview are stopped before
                                    // the room fragment is shown.
                                    mFaceRecognitionFragment?.let {
                                        it.dissmissSurface()
                                        it.stopPreview()
                                    }

                                    // Opens the call room in the left container and logs a
                                    // video-call event with the lesson and apply ids.
                                    presentRoomFrag(lessonId, userId, applyId)

                                    ClientStatisticsManager.onEvent(this,JSONObject().apply {
                                        put(Key.PAGE_NAME,Page.LIVE)
                                        put(Key.EVEBT_ID,"视频连麦")
                                        put(Key.EVEBT_LABEL,"参与视频连麦")
                                    },JSONObject().apply {
                                        put(Key.LESSON_ID,lessonId)
                                        put(Key.APPLY_ID,applyId)
                                    })

                                } else {
                                    mApplyResponseDialog?.state = ApplyResponseDialog.ApplyResponseDialogState.OUTDATED
                                    mConnectingAnimHelper?.release()
                                }
                            }
                        }
                )
    }

    /**
     * Shows the quality spinner and puts the player fragment in the left container if it is not
     * already visible; a player that is not a Fragment leaves the container as it is.
     */
    private fun presentLiveFrag() {
        findViewById<Spinner>(R.id.spinner_live_stream_quality).visibility = View.VISIBLE
        val liveFragment = mLivePlayer as? Fragment
        if (liveFragment != null) {
            if (!liveFragment.isVisible) {
                val fragTran = supportFragmentManager.beginTransaction()
                        .replace(cn.dorvemex.live.education.air.R.id.fl_left_container, liveFragment)
                fragTran.commits(liveFragment)
            }
        }
    }

    /**
     * Removes a visible player and starts the connecting animation. After 5000 ms the left
     * container is replaced by a room fragment tagged TAG_ROOM_FRAG, which later disconnect and
     * kick calls look up; nothing is posted once the handler is null.
     */
    private fun presentRoomFrag(lessonId: String, userId: String, applyId: String) {
        findViewById<Spinner>(R.id.spinner_live_stream_quality).visibility = View.INVISIBLE
        val liveFragment = mLivePlayer as? Fragment
        if (liveFragment != null) {
            if (liveFragment.isVisible) {
                val fragTran = supportFragmentManager.beginTransaction()
                    .remove(liveFragment)
                fragTran.commits(liveFragment)
            }
        }

        mConnectingAnimHelper?.start(true)
        mLiveHandler?.postDelayed({
            val roomFragment = LiveRoomFragment.newInstance(userId, lessonId, applyId)
            val fragTran = supportFragmentManager.beginTransaction()
                .replace(cn.dorvemex.live.education.air.R.id.fl_left_container, roomFragment, TAG_ROOM_FRAG)
            fragTran.commits(roomFragment)
        },5000)

    }

    /**
     * Leaves full screen when active, with the bars shown and a TCAgent event, and hides the punch
     * panel in either case. Nothing happens before the fullscreen animator exists.
     */
    private fun presentFaceFrag() {
        Timber.i("presentFaceFrag")
        mFullScreenAnimator?.let {
            if (it.isFullscreen) {
                it.off()
                mTopBarAnimator?.show(false)
                if(findViewById<PunchView>(R.id.punch_view).visibility == View.VISIBLE) {
                    findViewById<PunchView>(R.id.punch_view).hide()
                }

                TCAgent.onEvent(baseContext, tag, "退出全屏")
            } else {
                if(findViewById<PunchView>(R.id.punch_view).visibility == View.VISIBLE){
                    findViewById<PunchView>(R.id.punch_view).hide()
                }
            }
        }
    }

    /**
     * true creates the face fragment once, adds it to the face container if not already added,
     * shows the more button and hides the punch panel. false hides the focus hint, removes the
     * fragment and hides the more button.
     */
    private fun showFaceFragment(isShow: Boolean) {
        if (isShow) {
            if (mFaceRecognitionFragment == null) {
                mFaceRecognitionFragment = FaceRecognitionFragment.newInstance(courseId!!)
            }
            mFaceRecognitionFragment?.let {
                if (!it.isAdded) {
                    val fragTran = supportFragmentManager.beginTransaction()
                    // The fragment is added by its own TAG into a separate face container, so it
                    // sits beside the left scene and does not replace it.
                    fragTran.add(cn.dorvemex.live.education.air.R.id.fl_face_container, mFaceRecognitionFragment!!, mFaceRecognitionFragment?.TAG).commit()
                }
            }

            findViewById<TextView>(R.id.iv_live_room_more).run {
                this.visibility = View.VISIBLE
            }

            if (findViewById<PunchView>(R.id.punch_view) != null) {
                if(findViewById<PunchView>(R.id.punch_view).visibility == View.VISIBLE){
                    findViewById<PunchView>(R.id.punch_view).hide()
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_face_focus).visibility = View.GONE
            mFaceRecognitionFragment?.let {
                val fragTran = supportFragmentManager.beginTransaction()
                fragTran.remove(it).commit()
            }

            findViewById<TextView>(R.id.iv_live_room_more).run {
                this.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Dispatches first on the sender's simple class name, then on the action string; unknown
     * senders or actions are ignored.
     */
    override fun onFragmentInteraction(tag: String, action: String, bundle: Bundle?) {
        Timber.d("onFragmentInteraction: tag $tag, action $action")

        if (tag == EXOPlayerFragment::class.java.simpleName) {
            if (action == EXOPlayerFragment.ACTION_HOME_UP) {
                finish()
            } else if (action == EXOPlayerFragment.REPLAY_COMPLETED) {
                mPresenter?.replayCompleted()
            }
        } else if (tag == LiveChatFragment::class.java.simpleName) {
            if (action == LiveChatFragment.ACTION_HIDE_INPUT_METHOD) {
                hideInputMethod()
            } else if (action == LiveChatFragment.ACTION_HOME_UP) {
                finish()
            } else if (action == LiveChatFragment.ACTION_USER_FORCE_OFFLINE) {
                mPresenter?.onUserForeOffline()
            } else if (action == LiveChatFragment.ACTION_ONLINE_NUMBER_CHANGE) {
                // A missing bundle or key gives 0, which hides the online counter.
                onLiveMemberChanged(bundle?.getLong(LiveChatFragment.ARGS_ONLINE_NUMBER) ?: 0L)
            } else if (action == LiveChatFragment.ACTION_RTN_ROOM_INVITE) {

            } else if (action == LiveChatFragment.ACTION_RTN_ROOM_KICK) {
                (supportFragmentManager.findFragmentByTag(TAG_ROOM_FRAG) as? LiveRoomFragment)?.disconnect()

            } else if (action == LiveChatFragment.ACTION_SHOW_TEACHER_MSG) {

            } else if(action == LiveChatFragment.ACTION_NEED_UPDATE_SCORE) {
                updateLiveStatistics(courseId)

            } else if(action == LiveChatFragment.ACTION_NEED_INIT_SCORE) {
                // 更新积分和等级
                updateLiveStatistics(courseId)
            } else if(action == LiveChatFragment.ACTION_HIDE_LIVE_STATISTICS) {
                findViewById<LiveStatisticsView>(R.id.view_live_statistics).visibility = View.GONE
            } else if(action == LiveChatFragment.ACTION_SHOW_LIVE_STATISTICS) {
                findViewById<LiveStatisticsView>(R.id.view_live_statistics).showView()
            }

        } else if (tag == LiveWhiteboardFragment::class.java.simpleName) {
            if (action == LiveWhiteboardFragment.ACTION_TOGGLE_MUSIC && bundle != null) {
                val isToggleMusic =
                    bundle.getBoolean(LiveWhiteboardFragment.EXTRA_TOGGLE_MUSIC_STATE)
                mPresenter?.toggleMusicState(isToggleMusic)
            }
        } else if (tag == LiveRoomFragment::class.java.simpleName) {
            when (action) {
                "join_room" -> {
                    mConnectingAnimHelper?.stop()
                }
                "disconnect" -> {
                    // A duration of 0 or less, or a missing one, skips the result dialog and the
                    // score refresh.
                    val timeInMillis = bundle?.getLong("join_room_duration")
                            ?: 0L
                    if (timeInMillis > 0) {
                        //如果时间小于0，说明异常
                        mRtcResultDialog?.let {
                            // The old result dialog is dropped only if it is still showing; a
                            // closed one is replaced anyway below.
                            if (it.isShowing) {
                                it.dismiss()
                                mRtcResultDialog = null
                            }
                        }
                        mRtcResultDialog = RtcResultDialog.Builder(this).run {
                            this.duration = timeInMillis
                            this.earnScore = LIVE_CNNECTION_ADD_SCORE
                            this.earnExp = LIVE_CNNECTION_ADD_EXP
                            this.hideSystemUI = true
                            this.onConfirm = { }
                            // Centred over the left container with the same 487 dp sizing as the
                            // apply dialog.
                            val width = 487.dp2Px(this@LiveActivity)
                            val parentView = findViewById<FrameLayout>(R.id.fl_left_container)
                            this.marginStart = (parentView .width - width)/2
                            this.show()
                        }
                        // Passes the fixed call reward; addScoreInLive uses it only to trigger a
                        // statistics refresh.
                        addScoreInLive(LIVE_CNNECTION_ADD_SCORE,LIVE_CNNECTION_ADD_EXP)
                    }
                    mConnectingAnimHelper?.start(false)
                    //这里尽快的restore原先的屏幕


                    val fragMgr = supportFragmentManager
                    // The room fragment is removed at once. Its own saved-state flag picks the
                    // state-loss commit.
                    val rtnRoomFragment = fragMgr.findFragmentByTag(TAG_ROOM_FRAG)
                    if (rtnRoomFragment != null) {
                        val fragTran = fragMgr.beginTransaction().remove(rtnRoomFragment)
                        if (rtnRoomFragment.isStateSaved) {
                            fragTran.commitAllowingStateLoss()
                        } else {
                            fragTran.commit()
                        }
                    }
                    //恢复前景
                    presentFaceFrag()

                    // After 5000 ms, isOnlineLive chooses between the stream and the no-stream
                    // scene, and the animation is then released; while paused, either present call
                    // returns early.
                    mLiveHandler?.postDelayed({
                        if (isOnlineLive){
                            presentLiveFrag()
                        } else {
                            presentOfflineLiveFrag()
                        }

                        mConnectingAnimHelper?.release()
                    },5000)

                }
            }
        } else if (tag == FaceRecognitionFragment::class.java.simpleName) {
            when (action) {
                // Both service states show the same two hints, letting the user open the face
                // service or decline it.
                FaceRecognitionFragment.ACTION_FACE_SERVICE_NOT_EXIT, FaceRecognitionFragment.ACTION_FACE_SERVICE_EXIT -> {
                    findViewById<TextView>(R.id.tv_face_not_service).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_face_not_open).visibility = View.VISIBLE
                }
                FaceRecognitionFragment.ACTION_CHECK_FACE_PERMISSION -> mFaceRecognitionFragment?.onFaceAllow()
                // The download action reuses the face-app prompt by calling its click handler
                // directly with the hint view.
                FaceRecognitionFragment.ACTION_FACE_SERVICE_GO_DOWNLOAD -> AlertClickListener().onClick(findViewById(R.id.tv_face_not_open))
                FaceRecognitionFragment.ACTION_FACE_CAMERA_OPEN -> {
                    findViewById<TextView>(R.id.tv_face_not_service).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_face_not_open).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_face_focus).visibility = View.VISIBLE
                }
                FaceRecognitionFragment.ACTION_CHANGE_FACE_LEVEL -> {
                    // A missing bundle or key gives level 0, which animates all indicators down to
                    // empty.
                    val level = bundle?.getInt(FaceRecognitionFragment.EXTRA_FACE_LEVEL) ?: 0
                    // The gradual change starts from the previous level, then the new level is
                    // stored for the next change.
                    changeFaceLevelGradually(mFaceLevel, level)
                    mFaceLevel = level
                    findViewById<LiveStatisticsView>(R.id.view_live_statistics).setFocusInfo(level)
                }
                FaceRecognitionFragment.ACTION_FACE_FRONT_CAMERA_NOT_EXIT, FaceRecognitionFragment.ACTION_HIDE_FACE_FRAGMENT -> showFaceFragment(false)
            }
        }
    }

    //加载等级
    fun changeFaceLevelGradually(oldLevel: Int,newLevel: Int) {
        // Schedules one changeFaceLevel per step, 180 ms apart, with both ends included. For
        // example, 1 → 4 posts levels 1, 2, 3, 4 at 180, 360, 540 and 720 ms; 3 → 1 posts 3, 2, 1;
        // equal levels post one step at 180 ms.
        var offset: Long = 1
        var mLevel = oldLevel
        if (oldLevel <newLevel) {
            while (mLevel <= newLevel)  {
                val level = mLevel
              mLiveHandler?.postDelayed({changeFaceLevel(level)},180*offset)
                if (mLevel == newLevel) {
                    break
                }
                offset++
                mLevel++
            }
        } else {
            while (mLevel >= newLevel)  {
                val level = mLevel
                mLiveHandler?.postDelayed({changeFaceLevel(level)},180*offset)
                if (mLevel == newLevel) {
                    break
                }
                offset++
                mLevel--
            }
        }
    }
        //加载等级
    fun changeFaceLevel(level: Int) {
        // Resets all five indicators to out, then fills 1 up to level. Level 0 or below leaves all
        // five out, and 5 or above fills all five.
        findViewById<ImageView>(R.id.view_face_level1).setBackgroundResource(R.drawable.face_level_out)
        findViewById<ImageView>(R.id.view_face_level2).setBackgroundResource(R.drawable.face_level_out)
        findViewById<ImageView>(R.id.view_face_level3).setBackgroundResource(R.drawable.face_level_out)
        findViewById<ImageView>(R.id.view_face_level4).setBackgroundResource(R.drawable.face_level_out)
        findViewById<ImageView>(R.id.view_face_level5).setBackgroundResource(R.drawable.face_level_out)
        if(level >= 1) {
            findViewById<ImageView>(R.id.view_face_level1).setBackgroundResource(R.drawable.face_level_in)
        }
        if(level >= 2) {
            findViewById<ImageView>(R.id.view_face_level2).setBackgroundResource(R.drawable.face_level_in)
        }
        if(level >= 3) {
            findViewById<ImageView>(R.id.view_face_level3).setBackgroundResource(R.drawable.face_level_in)
        }
        if(level >= 4) {
            findViewById<ImageView>(R.id.view_face_level4).setBackgroundResource(R.drawable.face_level_in)
        }
        if(level >= 5) {
            findViewById<ImageView>(R.id.view_face_level5).setBackgroundResource(R.drawable.face_level_in)
        }
    }

    override fun onBackPressed() {
        // Back opens the leave confirmation instead of finishing at once.
        showLeaveDialog()
    }

    override fun addScoreInLive(score: Int, exp: Int) {
        // score and exp are not read; the statistics view reloads its totals for the lesson.
        updateLiveStatistics(courseId)
    }

    override fun getMediaPlayer(): ILivePlayer {
        return mMediaPlayer
    }


    private fun showLeaveDialog() {
        // Dismisses any earlier alert so that the confirmation is the only one; confirm finishes
        // and cancel just closes.
        mAlertDialog?.dismiss()

        mAlertDialog = LiveAlertDialog.Builder(this).run {
            this.message = this@LiveActivity.getString(R.string.leave_living_alert)
            this.positiveText = this@LiveActivity.getString(R.string.confirm)
            this.onPositive = {
                this@LiveActivity.finish()
            }

            this.negativeText = this@LiveActivity.getString(R.string.cancel)
            this.hideSystemUI = true
            this.show()
        }
    }


    override fun getPermissionsRequestCode(): Int {
        // Request code for the startup permission helper. RTC permissions use REQUEST_CODE_RTN,
        // which is the only code onRequestPermissionsResult handles here.
        return 1000
    }

    override fun onMQUpdatePunchStatistics(ext: String) {
        // Parses the pushed punch totals and passes the count and score to the punch panel.
        val statistics = getGson().fromJson(ext, PunchedStatistics::class.java)
        findViewById<PunchView>(R.id.punch_view).updatePunchedStatistics(statistics.num_punched, statistics.score_punched)
    }

    internal fun updateLiveStatistics(lessonId: String?) {
        // The listener is set again on every request, so statistics callbacks reach this activity;
        // a null id is sent as "".
        findViewById<LiveStatisticsView>(R.id.view_live_statistics).run {
            listener = this@LiveActivity
            requestLiveStatistics(lessonId ?: "")
        }
    }

    /**
     * Fetches the student's check-in of the lesson into the PunchView; autoShow opens the panel.
     */
    @SuppressLint("CheckResult")
    private fun requestPunchInfo(clockInId: String, autoShow: Boolean) {
        PunchApi.server.getPunchInfo(clockInId, Personal.uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .concatData()
            .subscribe({
                // count_down is scaled by 1000 and added to the current time to get the end time;
                // for example, 30 gives an end 30 000 ms from now. Errors are only logged.
                it.end_time_unix = it.count_down * 1000L + System.currentTimeMillis()
                findViewById<PunchView>(R.id.punch_view).run {
                    setPunchStateChangeListener(this@LiveActivity)
                    setPunchInfo(it)
                    if (autoShow) show(false)
                }
            }, { Timber.e("punch info error: $it") })
    }



    override fun onPresentCourseQrCode(subject: Int, grade: Int, qrcode: String) {
    }

    override fun onUpdatePKProgress(myActivity: Int, opponentActivity: Int) {
        findViewById<PKProgressView>(R.id.view_pk_progress).run {
            // The listener's default opponent value means there is no opponent.
            if (opponentActivity == -10086) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                updateActivity(myActivity, opponentActivity)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onMQPunchStart(ext: String) {
        // Reads clock_in_id from the push JSON, falling back to the lesson id, and opens the
        // panel. JSONObject throws if ext is not valid JSON.
        requestPunchInfo(JSONObject(ext).optString("clock_in_id", courseId ?: ""), true)
    }

    @SuppressLint("CheckResult")
    override fun onMQShowPunch() {
        // Uses the lesson id as the clock-in id and loads the panel without opening it.
        requestPunchInfo(courseId ?: "", false)
    }

    override fun onUserActivityChanged(baseActivity: Int, userActivity: Int) {
        mChatFragment?.setActivity(baseActivity, userActivity)
    }

    override fun onActivityChanged(baseActivity: Int) {
        // Only the base value changed, so the user's value is read from the statistics view.
        mChatFragment?.setActivity(baseActivity, findViewById<LiveStatisticsView>(R.id.view_live_statistics).userActivity)
    }

    override fun onClickPunch() {
        // A punch click from the statistics view opens the punch panel.
        findViewById<PunchView>(R.id.punch_view).show()
    }

    override fun onPunchStateChange(data: PunchInfoBean) {
        // Punch state changes in the panel are mirrored into the statistics view.
        findViewById<LiveStatisticsView>(R.id.view_live_statistics).setPunchInfo(data)
    }

    private val NoOpClickListenerA = object : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }
    private val NoOpClickListenerB = object : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }

    /**
     * Logs a failed left hand-up publish; used as onError in LeftHandUpHandler.
     */
    private val LeftHandUpErrorLogger = object : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
            Timber.e("publish interactive message error: $t")
        }
    }
    /**
     * Logs a failed right hand-up publish; used as onError in RightHandUpHandler.
     */
    private val RightHandUpErrorLogger = object : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
            Timber.e("publish interactive message error: $t")
        }
    }
    /**
     * Makes a new no-stream fragment on each call.
     */
    private val LiveWithoutStreamFragmentFactory = object : () -> LiveWithoutStreamFragment {
        override fun invoke(): LiveWithoutStreamFragment {
            return LiveWithoutStreamFragment.newInstance()
        }
    }
    private val DismissRtcResultDialog = object : (RtcResultDialog) -> Unit {
        override fun invoke(t: RtcResultDialog) {
            t.dismiss()
        }
    }
    private val DismissApplyResponseDialog = object : (ApplyResponseDialog) -> Unit {
        override fun invoke(t: ApplyResponseDialog) {
            t.dismiss()
        }
    }

    /**
     * Builds a 200 ms decelerating AutoTransition that reports to the given FullscreenAnimator's
     * listener, so its isAnimating flag follows the transition.
     */
    private inner class TransitionFactory(val fullscreenAnimator: FullscreenAnimator) : () -> AutoTransition {
        override fun invoke(): AutoTransition {
            return AutoTransition().apply {
                addListener(fullscreenAnimator.mTransitionListener)
                setDuration(200L)
                setInterpolator(DecelerateInterpolator())
            }
        }

    }

    /**
     * Keeps the animator's isAnimating flag equal to the transition's running state; pause and
     * resume leave it unchanged.
     */
    private inner class TransitionListenerImpl(val fullscreenAnimator: FullscreenAnimator) : Transition.TransitionListener {
        override fun onTransitionEnd(transition: Transition) {
            Timber.d("onTransitionEnd")
            fullscreenAnimator.isAnimating = false
        }

        override fun onTransitionResume(transition: Transition) {
        }

        override fun onTransitionPause(transition: Transition) {
        }

        override fun onTransitionCancel(transition: Transition) {
            fullscreenAnimator.isAnimating = false
        }

        override fun onTransitionStart(transition: Transition) {
            fullscreenAnimator.isAnimating = true
        }
    }

        /**
     * 提示未安装人脸识别应用的对话框
     */
    private inner class AlertClickListener : View.OnClickListener {

        /**
         * Double taps are ignored, and a prompt is built only when none is showing. Confirming
         * starts an explicit activity in another app, passing the face app's package as the pkg
         * extra, with NEW_TASK and CLEAR_TASK flags. The prompt cannot be cancelled by back or an
         * outside tap.
         */
        override fun onClick(v: View) {

            // 防止多次点击
            if (isFastDoubleClick()) {
                return
            } else {
                // 防止出现多个提示.
                if (mAlertDialog == null || mAlertDialog?.isShowing == false) {
                    mAlertDialog = LiveAlertDialog.Builder(this@LiveActivity).apply {
                        this.message = getString(R.string.face_not_installed)
                        this.positiveText = getString(R.string.go)
                        this.onPositive = {
                            val mIntent = Intent().apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                action = "android.intent.action.VIEW"
                                component = ComponentName("cn.dorvemex.android.appstore",
                                        "cn.dorvemex.android.appstore.ui.activity.AppDetailActivity_")
                                putExtra("pkg", "com.sensetime.humanaction")
                            }
                            startActivity(mIntent)
                        }
                        this.negativeText = getString(R.string.cancel)
                        this.cancelable = false
                        this.cancelableTouchOutside = false
                    }.show()

                }

            }
        }
    }


    /**
     * Returns the action bar's property animator with 500 ms decelerating timing, reporting to the
     * given TopBarAnimator's listener.
     */
    private inner class TopBarAnimatorFactory(val topBarAnimator: TopBarAnimator) : () -> ViewPropertyAnimator {
        override fun invoke(): ViewPropertyAnimator {
            return findViewById<ConstraintLayout>(R.id.cl_live_actionbar).animate().apply {
                setDuration(500L)
                setInterpolator(DecelerateInterpolator())
                setListener(topBarAnimator.mAnimatorListener)
            }

        }
    }

    /**
     * Returns the responder view's animator with 500 ms decelerating timing and no listener.
     */
    private inner class ResponderBarAnimatorFactory : () -> ViewPropertyAnimator {
        override fun invoke(): ViewPropertyAnimator {
            return findViewById<ResponderView>(R.id.live_responder).animate().apply {
                setDuration(500L)
                setInterpolator(DecelerateInterpolator())
            }

        }
    }

    /**
     * Returns the bottom bar's animator with the same 500 ms timing and no listener.
     */
    private inner class BottomBarAnimatorFactory : () -> ViewPropertyAnimator {
        override fun invoke(): ViewPropertyAnimator {
            return findViewById<ConstraintLayout>(R.id.cl_live_bottom_bar).animate().apply {
                setDuration(500L)
                setInterpolator(DecelerateInterpolator())
            }
        }
    }

    /**
     * Keeps the given TopBarAnimator's isAnimating flag equal to the running state of its
     * animation.
     */
    private inner class AnimatorListenerImpl(val topBarAnimator: TopBarAnimator) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            topBarAnimator.isAnimating = false
        }

        override fun onAnimationCancel(animation: Animator?) {
            topBarAnimator.isAnimating = false
        }

        override fun onAnimationStart(animation: Animator?) {
            topBarAnimator.isAnimating = true
        }

    }

    private inner class AutoHideAction(val topBarAnimator: TopBarAnimator) : (Long) -> Unit {
        /**
         * Hides the bar only in full screen, with no layout transition running, while not paused,
         * and while the bar is visible.
         */
        override fun invoke(tick: Long) {
            val animator = mFullScreenAnimator
            if (animator != null && animator.isFullscreen && animator.isAnimating.not()
                    && isPause.not()) {
                if (topBarAnimator.isActionBarVisible) {
                    Timber.d("autoHide hide")
                    topBarAnimator.hide()
                }
            }
        }

    }

    private inner class LeftHandUpHandler : (HandupLayout) -> Unit {
        /**
         * Publishes a left hand-up through the presenter, on the io scheduler, with the result on
         * the main thread. Nothing is sent when there is no presenter.
         */
        override fun invoke(hp: HandupLayout) {
            mPresenter?.handUp("left")
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(
                            onError = LeftHandUpErrorLogger,
                            onNext = LeftHandUpSuccess(hp))
        }
    }

    private inner class RightHandUpHandler : (HandupLayout) -> Unit {
        /**
         * Same as the left handler, with "right".
         */
        override fun invoke(hp: HandupLayout) {
            mPresenter?.handUp("right")
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(
                            onError = RightHandUpErrorLogger,
                            onNext = RightHandUpSuccess(hp))
        }
    }

    private inner class LeftHandUpSuccess(val hp: HandupLayout) : (Unit) -> Unit {
        /**
         * On success, sets the hand-up text on the layout, dismisses it, brings back the reopen
         * button and refreshes statistics.
         */
        override fun invoke(t: Unit) {
            val handUpOrder = getString(R.string.you_have_hand_up)
            hp.handUpOrder = handUpOrder
            handUpLayout?.dismiss()
            handUpDismiss()
            Timber.i("publish interactive message success")
            updateLiveStatistics(courseId)
        }
    }

    private inner class RightHandUpSuccess(val hp: HandupLayout) : (Unit) -> Unit {
        override fun invoke(t: Unit) {
            val handUpOrder = getString(R.string.you_have_hand_up)
            hp.handUpOrder = handUpOrder
            handUpLayout?.dismiss()
            handUpDismiss()
            Timber.i("publish interactive message success")
            updateLiveStatistics(courseId)
        }
    }

    /**
     * [FullscreenAnimator] 负责Activity切换全屏、退出全屏时的布局动画
     */
    inner class FullscreenAnimator {
        /**
         * Flipped at the start of on() and off(), before the transition ends, so the state
         * reflects the target layout.
         */
        var isFullscreen = false
        /**
         * Set by the transition listener. While it is true, on() and off() do nothing and the
         * left-container tap is ignored.
         */
        var isAnimating = false

        /**
         * Shared transition for both directions, with the default duration.
         */
        private val mTransition: AutoTransition by lazy {
            AutoTransition().apply { addListener(mTransitionListener) }
        }

        /**
         * The off set is cloned from the root as laid out when the animator is built, on the first
         * global layout; off() restores that layout. The on set comes from the fullscreen layout
         * resource.
         */
        private val constraintSetOff: ConstraintSet
        private val constraintSetOn: ConstraintSet

        val mTransitionListener = object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {
                isAnimating = true
            }

            override fun onTransitionEnd(transition: Transition) {
                isAnimating = false
            }

            override fun onTransitionCancel(transition: Transition) {
                isAnimating = false
            }

            override fun onTransitionPause(transition: Transition) {}

            override fun onTransitionResume(transition: Transition) {}
        }

        init {
            constraintSetOff = ConstraintSet().apply {
                this.clone((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as? ConstraintLayout)
            }

            constraintSetOn = ConstraintSet().apply {
                this.clone(this@LiveActivity, R.layout.activity_live_fullscreen)
            }
        }

        /**
         * Runs only when idle and not full screen. beginDelayedTransition before applyTo animates
         * the constraint change; the icon switches even if the root is not a ConstraintLayout.
         */
        fun on() {
            if (!isAnimating && !isFullscreen) {
                isFullscreen = true

                val rootView = (findViewById<View>(android.R.id.content) as? ViewGroup)
                        ?.getChildAt(0) as? ConstraintLayout
                if (rootView != null) {
                    TransitionManager.beginDelayedTransition(rootView, mTransition)
                    constraintSetOn.applyTo(rootView)
                }
                findViewById<ImageButton>(R.id.btn_toggle_fullscreen)?.setImageResource(R.drawable.ic_fullscreen_off)
            }
        }

        /**
         * Mirror of on(), applying the cloned original constraints.
         */
        fun off() {
            if (!isAnimating && isFullscreen) {
                isFullscreen = false

                val rootView = (findViewById<View>(android.R.id.content) as? ViewGroup)
                        ?.getChildAt(0) as? ConstraintLayout
                if (rootView != null) {
                    TransitionManager.beginDelayedTransition(rootView, mTransition)
                    constraintSetOff.applyTo(rootView)
                }
                findViewById<ImageButton>(R.id.btn_toggle_fullscreen)?.setImageResource(R.drawable.ic_fullscreen_on)
            }
        }

        fun release() {
            // Detaches the listener so the transition no longer updates this animator after
            // destroy.
            mTransition.removeListener(mTransitionListener)
        }
    }

    /**
     * [TopBarAnimator] 负责Activity顶部和底部工具栏的显示/隐藏
     * 当全屏时，顶部工具栏会在一小段时间后自动隐藏；
     * 当退出全屏时，不会自动隐藏；[LiveActivity]会在退全屏时调用[TopBarAnimator.show]
     *
     */
    inner class TopBarAnimator {
        /**
         * Offsets that move each bar off screen by its own height: negative for the top bar,
         * positive for the bottom bar.
         */
        private val topBarOriginY: Float
        private val bottomBarOriginY: Float
        var isActionBarVisible = true

        /**
         * The top bar's animator carries the listener that drives isAnimating. The bottom bar may
         * be missing, and the responder button moves together with the bottom bar.
         */
        private val mTopBarAnimator: ViewPropertyAnimator by lazy {
            findViewById<ConstraintLayout>(R.id.cl_live_actionbar).animate().setListener(mAnimatorListener)
        }

        private val mBottomBarAnimator: ViewPropertyAnimator? by lazy {
            findViewById<ConstraintLayout>(R.id.cl_live_bottom_bar)?.animate()
        }

        private val mResponderBarAnimator: ViewPropertyAnimator by lazy {
            findViewById<TextView>(R.id.btn_show_responder_dialog).animate()
        }

        /**
         * Pending auto-hide timer; show, hide, autoHide and release dispose it before any new one
         * starts.
         */
        private var autoHideDisposable: Disposable? = null
        /**
         * Follows only the top bar's animation; the bottom bar and responder button animate
         * without a listener.
         */
        var isAnimating = false

        val mAnimatorListener = object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                isAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                isAnimating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                isAnimating = false
            }
        }

        init {
            // Heights are read once, at the first global layout, and the hide offsets stay fixed
            // afterwards.
            topBarOriginY = -(findViewById<ConstraintLayout>(R.id.cl_live_actionbar)).height.toFloat()
            bottomBarOriginY = (findViewById<ConstraintLayout>(R.id.cl_live_bottom_bar)).height.toFloat()
        }

        /**
         * Always cancels the pending auto-hide, then returns if animating or already visible.
         * Otherwise it slides all bars back; with cancelAutoHide true, a new auto-hide timer
         * starts.
         */
        fun show(cancelAutoHide : Boolean) {
            autoHideDisposable?.let { it.disposeIfNot() }

            if (isAnimating) {
                return
            }

            if (isActionBarVisible) {
                return
            }

            isActionBarVisible = true
            mTopBarAnimator.translationY(0f).alpha(1f)

            mBottomBarAnimator?.translationY(0f)?.alpha(1f)
            mResponderBarAnimator.translationY(0f)

            if(cancelAutoHide == true){
                autoHide()
            }
        }

        /**
         * Unlike show, an animation in progress makes it return before the timer is cancelled. It
         * then slides the bars out by their heights and fades the top and bottom bars.
         */
        fun hide() {
            if (isAnimating) {
                return
            }

            autoHideDisposable?.let { it.disposeIfNot() }

            if (!isActionBarVisible) {
                return
            }

            isActionBarVisible = false
            // The punch panel is hidden along with the bars.
            findViewById<PunchView>(R.id.punch_view).hide()
            mTopBarAnimator.translationY(topBarOriginY).alpha(0f)

            mBottomBarAnimator?.translationY(bottomBarOriginY)?.alpha(0f)
            mResponderBarAnimator.translationY(bottomBarOriginY)
        }

        /**
         * Restarts the timer. After TOP_BAR_TOGGLE_DELAY ms, hide runs on the main thread, and
         * hide's own checks decide whether anything moves.
         */
        fun autoHide() {
            Timber.d("autoHide")
            autoHideDisposable?.let { it.disposeIfNot() }

            this.autoHideDisposable = Observable.timer(EXOPlayerFragment.TOP_BAR_TOGGLE_DELAY,
                TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = {
                        hide()
                    }
                )
        }

        /**
         * Stops the timer and the running top-bar animation, then detaches its listener, so the
         * animator no longer updates this object.
         */
        fun release() {
            autoHideDisposable?.let { it.disposeIfNot() }
            mTopBarAnimator.cancel()
            mTopBarAnimator.setListener(null)
        }
    }

    companion object {
        /**
         * Intent keys prefixed with the class name; EXTRA_COURSE_ID is also the saved-state key.
         */
        val EXTRA_PERSON = LiveActivity::class.java.name + ".extra.PERSON"
        val EXTRA_COURSE_ID = LiveActivity::class.java.name + ".extra.COURSE_ID"

        /**
         * Request code for RTC permissions, handled in onRequestPermissionsResult.
         */
        private const val REQUEST_CODE_RTN = 1
        private val CONNECTING_ANIMATION_DURATION: Long = 5000

        /**
         * Fixed score and experience added after a video call that lasted more than 0 ms.
         */
        const val LIVE_CNNECTION_ADD_SCORE: Int = 4
        const val LIVE_CNNECTION_ADD_EXP: Int = 4

        /**
         * Tag used to find the video-call room fragment for disconnect, kick and removal.
         */
        const val TAG_ROOM_FRAG = "LiveRoomFragment"

    }

}
