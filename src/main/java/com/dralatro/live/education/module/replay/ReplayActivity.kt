/*
 * Plays back a recorded lesson. onCreate takes the lesson and course ids from the extras or from
 * the launching URI's query, then replaces any attached fragments with a ReplayChatFragment and a
 * ReplayFragment. In onResume, lesson details are fetched and bound into the title and teacher
 * view. Hosted fragments drive the rest by sending action strings to onFragmentInteraction:
 * showing or clearing an exercise, switching to another replay, and updating a preview's outdated
 * state. While the screen is resumed, a one-second ticker counts study time; the count is reported
 * and reset on back press or on a replay switch. Two inner animator classes, created after the
 * first layout pass, slide the action bar and switch a fullscreen layout.
 */
package com.dralatro.live.education.module.replay

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.google.gson.Gson
import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.R
import com.dralatro.live.education.activity.BaseActivity
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.dp2Px
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.extension.hideSystemUI
import com.dralatro.live.education.extension.showSystemUI
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.feature.IReplayChatController
import com.dralatro.live.education.feature.IReplayController
import com.dralatro.live.education.fragment.NewLiveExerciseFragment
import com.dralatro.live.education.fragment.OnFragmentInteractionListener
import com.dralatro.live.education.module.room.ui.LiveTeacherView
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.AddScoreEvent
import com.dralatro.live.education.util.applySchedulers
import com.dralatro.live.education.util.setOnclickAnimation

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoLogger
import org.json.JSONObject

import timber.log.Timber

/**
 * Fragments talk to this screen through OnFragmentInteractionListener, whose action strings are
 * matched in onFragmentInteraction.
 */
class ReplayActivity : BaseActivity(), AnkoLogger, OnFragmentInteractionListener {

    /**
     * Subscription of the study-time ticker; null means no ticker is running, which is what
     * statisticsStudyTime checks before starting one.
     */
    private var disposable: Disposable? = null

    /**
     * Built on the first tap of the preview sign-up button and reused on later taps.
     */
    var mVideoFiveLimitDialog: VideoFiveLimitDialog? = null

    /**
     * Read lazily and 0 when the extra is absent; only the value 1 turns the outdated-state update
     * into preview mode with the sign-up button and tip shown.
     */
    private val preview: Int by lazy { intent.getIntExtra(ReplayActivity.EXTRA_PREVIEW_REPLAY, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hide the system bars again once fullscreen or navigation bar becomes visible
        window?.decorView?.setOnSystemUiVisibilityChangeListener {
            // Hides the bars again only when both flags are clear; if either the hide-navigation
            // or the fullscreen flag is still set, the masked value is non-zero and nothing
            // happens.
            if ((it and (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)) == 0)
                hideSystemUI()
        }
        setContentView(R.layout.activity_live)

        // An extra takes precedence; otherwise the lessonId query parameter of the data URI is
        // used, and the id stays an empty string when neither is present.
        lessonId = intent.getStringExtra(ReplayActivity.EXTRA_LESSON) ?: ""
        if (lessonId.isEmpty()) {
            lessonId = intent.data?.getQueryParameter("lessonId") ?: ""
        }
        courseId = intent.getStringExtra(ReplayActivity.EXTRA_COURSE) ?: ""
        if (courseId.isEmpty()) {
            courseId = intent.data?.getQueryParameter("courseId") ?: ""
        }
        // Both fragments are built from the ids resolved above, so the id lookup has to come
        // first.
        replayChatFragment = ReplayChatFragment.newInstance(Personal.uid.toInt(), lessonId, true, courseId)
        replayFragment = ReplayFragment.newInstance(lessonId, preview, courseId)

        val leftFlyt = findViewById<FrameLayout>(R.id.fl_left_container)
        // INVISIBLE rather than GONE, so the left container keeps its place in the layout.
        leftFlyt.visibility = View.INVISIBLE

        val root = findViewById<FrameLayout>(R.id.replay_container)
        root.visibility = View.VISIBLE

        // The transaction first removes every fragment already attached, such as ones the fragment
        // manager restores after recreation, so the chat and replay fragments are not added a
        // second time.
        val tx = supportFragmentManager.beginTransaction()

        supportFragmentManager.fragments?.forEach {
            tx.remove(it)
        }

        tx.add(R.id.fl_right_container, replayChatFragment!!)
        tx.add(R.id.replay_container, replayFragment!!)

        tx.commit()

        // The layout holds two fullscreen buttons; this screen hides the toggle button and uses
        // the replay button, whose click handler is set further down.
        val toggleFullscreen = findViewById<ImageButton>(R.id.btn_toggle_fullscreen)
        toggleFullscreen.visibility = View.GONE

        val replayFullscreen = findViewById<ImageButton>(R.id.btn_replay_fullscreen)
        replayFullscreen.visibility = View.VISIBLE

        val content = findViewById<View>(android.R.id.content) as? ViewGroup
        // The animators are created here because their lazy fields read view sizes and positions,
        // which are only meaningful after layout. The listener stays registered and runs on every
        // layout pass, but the null checks make it create each animator only once.
        content?.getChildAt(0)?.viewTreeObserver?.addOnGlobalLayoutListener {
            if (mActionBarAnimator == null) {
                mActionBarAnimator = ActionBarAnimator()
            }
            if (mFullScreenAnimator == null) {
                mFullScreenAnimator = FullScreenAnimator()
            }
        }

        val btnHomeUp = findViewById<TextView>(R.id.btn_home_up)
        btnHomeUp.setOnClickListener {
            finish()
        }
        val liveTitle = findViewById<TextView>(R.id.tv_live_title)
        liveTitle.setOnClickListener {
            finish()
        }
        findViewById<ImageButton>(R.id.btn_replay_fullscreen).setOnClickListener {
            // Taps do nothing until the fullscreen animator exists. The statistics label is chosen
            // from the state before the toggle.
            mFullScreenAnimator?.let {
                ClientStatisticsManager.onEvent(this@ReplayActivity,
                        JSONObject().apply {
                            put(Key.PAGE_NAME, Page.VIDEO_BACK)
                            put(Key.EVEBT_ID, "切换全屏")
                            put(Key.EVEBT_LABEL, if (it.isFullscreen) "退出全屏" else "切换到全屏")
                        },
                        JSONObject().apply {
                            put(Key.LESSON_ID, lessonId)
                        })
                // on() and off() return early while an animation runs, leaving isFullscreen
                // unchanged, so the call below then reports the old state again.
                if (it.isFullscreen)
                    it.off()
                else
                    it.on()

                // Tells the player the new state; playerControl is null until setPlayerControl is
                // called.
                playerControl?.setFullScreen(it.isFullscreen)
            }
        }

        val btnMore = findViewById<TextView>(R.id.iv_live_room_more)
        btnMore.visibility = View.GONE
    }

    /**
     * True between onPause and the next onResume.
     */
    private var isPause : Boolean = false
    /**
     * Fetches the lesson details once. Later calls return at once unless forceUpdate is set, which
     * a replay switch does after changing lessonId.
     */
    private fun initReplayBean(forceUpdate: Boolean = false) {
        if (replayBean != null && !forceUpdate) {
            return
        }
        // Retries up to three times after the first failure. An error is only printed and
        // replayBean keeps its old value. The subscription is bound to the ON_STOP lifecycle event
        // through autoDispose.
        ReplayApis.server.getReplayBean(lessonId)
                .compose(applySchedulers<BaseResponse<ReplayBean>>())
                .retry(3)
                .concatData()
                .autoDispose(this, Lifecycle.Event.ON_STOP)
                .subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = {
                    replayBean = it
                    bindView()
                })
    }

    /**
     * Fills the action-bar title and the teacher view from replayBean; it runs again after every
     * successful fetch.
     */
    private fun bindView() {
        val liveTitle = findViewById<TextView>(R.id.tv_live_title)
        liveTitle?.let {
            // An empty title is shown when the bean or its name is null.
            it.text = replayBean?.F_name ?: ""
        }
        // If the presenter or assistant list is missing or empty, or the first assistant is null,
        // an exception is thrown and caught here, and the teacher view stays as it was. A null
        // presenter entry only yields a null name and avatar.
        try {
            val tName = replayBean?.F_presenters!![0]?.name
            val tAvatar = replayBean?.F_presenters!![0]?.avatar
            val aName = replayBean?.F_assistant!![0]!!.name
            val aAvatar = replayBean?.F_assistant!![0]!!.avatar
            // Inflating a ViewStub removes it from the hierarchy. The first call therefore
            // inflates it, and later calls, for example after a replay switch, find the stub gone
            // and update the existing view.
            if(findViewById<ViewStub>(R.id.stub_live_teacher) != null){
                findViewById<ViewStub>(R.id.stub_live_teacher).inflate()?.let{
                    findViewById<LiveTeacherView>(R.id.view_live_teacher).setLiveTeacherInfo(tName, tAvatar, aName, aAvatar)
                }
            }else {
                findViewById<LiveTeacherView>(R.id.view_live_teacher).setLiveTeacherInfo(tName, tAvatar, aName, aAvatar)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Either argument may be null, and a null argument keeps the controller stored earlier. Two
     * callers can therefore register separately in any order. Each time both are held, the chat
     * controller is linked to the replay controller again.
     */
    fun bindPresenter(replayController: IReplayController?, replayChatController: IReplayChatController?) {
        if (replayChatController != null) {
            this.replayChatController = replayChatController
        }

        if (replayController != null) {
            this.replayController = replayController
        }

        if (this.replayController != null && this.replayChatController != null) {
            this.replayChatController!!.setReplayController(this.replayController!!)
        }
    }

    /**
     * Seconds counted by the ticker since the last reset in checkReplayReward.
     */
    private var studyTime: Long = 0

    /**
     * Callback that receives the fullscreen state after each tap on the replay fullscreen button.
     */
    interface PlayerControl {
        fun setFullScreen(fullScreen: Boolean)
    }

    internal var playerControl: PlayerControl? = null

    /**
     * Reports a page start from onResume (true) or an end from onPause (false). The current
     * lessonId is used, so after a replay switch both events carry the new id.
     */
    private fun setStatisticsEvent(isPageStart: Boolean) {
        JSONObject().apply {
            put(Key.PAGE_NAME, Page.VIDEO_BACK)
            put(Key.PAGE_START, isPageStart)
            put(Key.PAGE_ID, lessonId)
            ClientStatisticsManager.onPage(this@ReplayActivity, this)
        }
    }

    /**
     * Dispatches on the action string; the tag is only logged, and unknown actions are ignored.
     */
    override fun onFragmentInteraction(tag: String, action: String, bundle: Bundle?) {
        Timber.d("onFragmentInteraction tag: $tag, action: $action")
        // Removes the exercise fragment if it is added or visible, using commitAllowingStateLoss
        // so that this also works after the state has been saved. The reference is cleared either
        // way.
        if (action == "clear_interactive") {
            if ((newLiveExerciseFragment != null && newLiveExerciseFragment!!.isAdded) || (newLiveExerciseFragment != null && newLiveExerciseFragment!!.isVisible)) {
                newLiveExerciseFragment?.let{
                    supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
                }
            }
            newLiveExerciseFragment = null
        } else if (action == "EXERCISE") {
            if (bundle != null) {
                // A new exercise fragment replaces the reference only when the bundle carries
                // responder_id.
                bundle.getString("responder_id")?.let {
                    newLiveExerciseFragment = NewLiveExerciseFragment.newOnceInstance(it, lessonId)
                }
            }
            if (newLiveExerciseFragment != null) {
                supportFragmentManager.beginTransaction()
                        .add(R.id.live_exercise_container, newLiveExerciseFragment!!)
                        .commitAllowingStateLoss()
            }
        } else if (action == "finish_activity") {
            finish()
        } else if (action == ACTION_CHECKOUT_REPLAY) {
            // Reports and resets the study time of the current replay first, before lessonId
            // changes to the new one.
            try {
                checkReplayReward(true)
                val replayStr = bundle?.getString(EXTRA_REPLAY) ?: ""
                // Bundle.getInt returns 0 for a missing key, so -1 results only when the bundle
                // itself is null.
                val isOutdated = bundle?.getInt(EXTRA_IS_OUTDATED) ?: -1
                if (replayStr.isNotEmpty()) {
                    // Malformed JSON throws, and the catch below prints it with no state changed.
                    val replay: Replay = Gson().fromJson(replayStr, Replay::class.java)
                    if (replay.lesson_id.isNotEmpty()) {
                        AddScoreEvent.setAddScoreEvent(5, replay.lesson_id)
                        // lessonId must be updated before the forced fetch so that the fetch asks
                        // for the new lesson.
                        lessonId = replay.lesson_id
                        initReplayBean(true)
                        replayFragment?.checkoutReplay(replay, isOutdated)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else if(action == ACTION_UPDATE_OUTDATE){
            // As in the checkout branch, a missing key gives 0 and only a null bundle gives -1.
            val isOutdate: Int = bundle?.getInt(Companion.EXTRA_IS_OUTDATED) ?: -1
            replayFragment?.isoutdate(isOutdate)
            if (preview == 1) {
                val signBtn = findViewById<Button>(R.id.btn_sign_up_preview)

                // Only the value 1 changes the button text and the tip string; other values keep
                // the layout defaults.
                if(isOutdate == 1){
                    signBtn.text = "兑换"
                    findViewById<TextView>(R.id.tv_preview_tip).text = signBtn.context.resources.getString(R.string.preview_outdated_tip)
                }

                signBtn.visibility = View.VISIBLE

                signBtn.setOnclickAnimation(true)
                // The listener is set again on every update, so the dialog is shown with the
                // isOutdate value of the latest update.
                signBtn.setOnClickListener {
                    if (mVideoFiveLimitDialog == null) {
                        mVideoFiveLimitDialog = VideoFiveLimitDialog.Builder(signBtn.context,courseId).build()
                    }

                    mVideoFiveLimitDialog?.showDialog(isOutdate)
                }

                val tipTv = findViewById<TextView>(R.id.tv_preview_tip)
                tipTv.visibility = View.VISIBLE
            } else {
                val tipTv = findViewById<TextView>(R.id.tv_preview_tip)
                tipTv.visibility = View.GONE
                val signBtn = findViewById<Button>(R.id.btn_sign_up_preview)
                signBtn.visibility = View.GONE
            }
        }
    }

    private fun statisticsStudyTime() {
        if (disposable == null) {
            // The initial delay is 0, so the first tick comes at once. A pause 2.5 seconds after
            // resuming therefore leaves ticks at 0, 1 and 2, adding 3. observeOn keeps every
            // studyTime change on the main thread.
            disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onNext = {
                        studyTime += 1
                    })
        }
    }

    /**
     * Returns early for nothing, but acts only when the player reports a positive duration.
     */
    private fun checkReplayReward(isCheckout: Boolean = false) {
        // The player duration is in milliseconds and is divided by 1000 below; 125400 ms becomes
        // 125 s.
        val duration = replayFragment?.player?.duration ?: 0L
        if (duration > 0) {
            if (isCheckout) {
                // On a replay switch, the time is passed straight to AddScoreEvent.
                AddScoreEvent.onReplayAddScore(this, studyTime, duration / 1000)
            } else {
                val intent = Intent()
                intent.putExtra("since", studyTime)
                intent.putExtra("total", duration / 1000)
                // On back press, the counts go to the caller as an activity result with code 4099
                // and the extras since and total.
                setResult(4099, intent)
            }
        }
        // studyTime is reset even when the duration was 0, which discards the seconds counted
        // before the player knew its length.
        studyTime = 0
    }

    override fun onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would not
        // receive it.
        checkReplayReward()
        super.onBackPressed()
    }

    /**
     * Created in onCreate; its player supplies the duration for the reward check, and a replay
     * switch calls checkoutReplay on it.
     */
    private var replayFragment: ReplayFragment? = null
    private var replayChatFragment: ReplayChatFragment? = null
    private var replayController: IReplayController? = null
    private var replayChatController: IReplayChatController? = null
    private var replayBean: ReplayBean? = null
    /**
     * Starts from the extras or the URI and is replaced by each replay switch.
     */
    private var lessonId: String = ""
    private var courseId: String = ""
    /**
     * The exercise overlay currently shown, or null when none.
     */
    private var newLiveExerciseFragment: NewLiveExerciseFragment? = null

    override fun onResume() {
        super.onResume()
        // Returns at once once the bean is loaded, but fetches again if an earlier attempt failed
        // or was disposed.
        initReplayBean()
        isPause = false

        hideSystemUI()
        setStatisticsEvent(true)

        // Does nothing if the ticker is already running.
        statisticsStudyTime()
    }

    override fun onPause() {
        super.onPause()
        isPause = true
        // Stopping the ticker leaves time spent in the background uncounted, and nulling it lets
        // the next onResume start a fresh one.
        disposable?.disposeIfNot()
        disposable = null

        setStatisticsEvent(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listeners from the animator sets. release() calls the getters, so it may
        // build a set just to strip its listeners.
        showSystemUI()
        mActionBarAnimator?.release()
        mFullScreenAnimator?.release()
        newLiveExerciseFragment = null
    }

    companion object {

        /**
         * The action strings must equal those the fragments send; the intent extras below are
         * prefixed with the class name, unlike the short bundle keys.
         */
        val ACTION_CHECKOUT_REPLAY: String = "check_replay"

        val ACTION_UPDATE_OUTDATE: String = "update_is_outdate"
        val EXTRA_REPLAY: String = "replay"
        val EXTRA_IS_OUTDATED: String = "is_outdated"
        val EXTRA_LESSON: String = ReplayActivity::class.java.name + ".extra.LESSON_ID"
        val EXTRA_COURSE: String = ReplayActivity::class.java.name + ".extra.COURSE_ID"
        val EXTRA_OFFLINE_REPLAY: String = ReplayActivity::class.java.name + ".extra.OFFLINE_REPLAY"

        val EXTRA_PREVIEW_REPLAY: String = ReplayActivity::class.java.name + ".extra.PREVIEW_REPLAY"
    }

    /**
     * Created in the global layout listener in onCreate; it is null before the first layout.
     */
    var mActionBarAnimator: ActionBarAnimator? = null

    /**
     * Slides the action bar up out of view while fading it out, or back in. The show and hide sets
     * are built once and reused, with the bar height captured on first use.
     */
    inner class ActionBarAnimator {

        private val ANIMATION_DURATION: Long = 150

        private var hideAnimatorSet: AnimatorSet? = null
        private var showAnimatorSet: AnimatorSet? = null
        /**
         * Hiding moves the bar's y from 0 to minus its height; a 48 px bar ends at y -48, just
         * above the top edge.
         */
        private val originY: Float by lazy {
            findViewById<ConstraintLayout>(R.id.cl_live_actionbar).height.toFloat()
        }
        var isActionbarAnimating = false
        var isActionBarVisible = true

        /**
         * Shared by both sets. The animating flag is true from start until end or cancel, and show
         * and hide return early while it is set.
         */
        private val mAnimatorListener = object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
                isActionbarAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                isActionbarAnimating = false
            }

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {
                isActionbarAnimating = false
            }
        }

        /**
         * Returns null while the action bar view cannot be found; otherwise the set is built once.
         */
        private fun getShowAnimatorSet(): AnimatorSet? {
            if (showAnimatorSet == null && null != findViewById<ConstraintLayout>(R.id.cl_live_actionbar)) {
                showAnimatorSet = AnimatorSet()
                showAnimatorSet!!.playTogether(ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_live_actionbar), "y", -originY, 0.0f),
                        ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_live_actionbar), "alpha", 0.0f, 1.0f))
                showAnimatorSet!!.duration = ANIMATION_DURATION
                showAnimatorSet!!.interpolator = AccelerateDecelerateInterpolator()
                showAnimatorSet!!.addListener(mAnimatorListener)
            }
            return showAnimatorSet
        }

        private fun getHideAnimatorSet(): AnimatorSet? {
            if (hideAnimatorSet == null && null != findViewById<ConstraintLayout>(R.id.cl_live_actionbar)) {
                hideAnimatorSet = AnimatorSet()
                hideAnimatorSet!!.playTogether(ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_live_actionbar), "y", 0.0f, -originY),
                        ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_live_actionbar), "alpha", 1.0f, 0.0f))
                hideAnimatorSet!!.duration = ANIMATION_DURATION
                hideAnimatorSet!!.interpolator = AccelerateDecelerateInterpolator()
                hideAnimatorSet!!.addListener(mAnimatorListener)
            }
            return hideAnimatorSet
        }

        /**
         * The visibility flag flips before the animation starts, so a second call during the same
         * frame returns at the visibility check.
         */
        fun show() {
            if (isActionbarAnimating) return

            if (isActionBarVisible) return
                isActionBarVisible = true

            // Cancelling the opposite set first keeps the two sets from moving the same bar at
            // once.
            getHideAnimatorSet()?.cancel()

            getShowAnimatorSet()?.start()
        }

        fun hide() {
            if (isActionbarAnimating) return

            if (!isActionBarVisible) return
            isActionBarVisible = false


            getShowAnimatorSet()?.cancel()

            getHideAnimatorSet()?.start()
        }

        /**
         * Strips the listeners so that the sets no longer call back after the activity is
         * destroyed.
         */
        fun release() {
            getShowAnimatorSet()?.removeAllListeners()
            getHideAnimatorSet()?.removeAllListeners()
        }
    }

    private var mFullScreenAnimator: FullScreenAnimator? = null

    fun setPlayerControl(control: PlayerControl) {
        this.playerControl = control
    }

    /**
     * Going fullscreen animates the left layout's top, end and bottom margins from the action bar
     * height, the right container width and the bottom bar height down to 0, so the left area
     * grows. At the same time the right container slides right by half its width, the bottom bar
     * drops by its height and the fullscreen button rises by 6 dp. Turning fullscreen off plays
     * the same moves in reverse.
     */
    inner class FullScreenAnimator {

        private var onAnimatorSet: AnimatorSet? = null
        private var offAnimatorSet: AnimatorSet? = null

        /**
         * All sizes and origins are lazy, so they are read when a set is first built and then
         * kept; a later resize is not picked up.
         */
        private val translateY: Float by lazy { findViewById<ConstraintLayout>(R.id.cl_live_bottom_bar).height.toFloat() }

        /**
         * For a container 400 px wide at x 1520, fullscreen moves it to 1720 while the left end
         * margin goes from 400 to 0.
         */
        private val translateX: Float by lazy { findViewById<FrameLayout>(R.id.fl_right_container).width.toFloat() }

        private val translateTop: Float by lazy { findViewById<ConstraintLayout>(R.id.cl_live_actionbar).height.toFloat() }
        private val ANIMATION_DURATION: Long = 300

        private val originX: Float by lazy { findViewById<FrameLayout>(R.id.fl_right_container).x }

        private val originY: Float by lazy { findViewById<ConstraintLayout>(R.id.cl_live_bottom_bar).y }

        private val fullScreenOriginY: Float by lazy { findViewById<ImageButton>(R.id.btn_replay_fullscreen).y }

        /**
         * Negative, so the button moves up; if dp2Px gives 18 px for 6 dp, the button ends 18 px
         * higher.
         */
        private val fullScreenY: Float = -6.dp2Px(this@ReplayActivity).toFloat()

        /**
         * Flipped at the start of on() and off(), before the animation ends, so the click handler
         * reads the new state right away.
         */
        var isFullscreen: Boolean = false
            private set
        var isFullscreenAnimating: Boolean = false
            private set

        private val mAnimatorListener = object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                isFullscreenAnimating = false
                // The icon changes only when an animation ends, to match the state that was set.
                findViewById<ImageButton>(R.id.btn_replay_fullscreen).setImageResource(
                        if (isFullscreen)
                            R.drawable.ic_fullscreen_off
                        else
                            R.drawable.ic_fullscreen_on)
            }

            override fun onAnimationCancel(animation: Animator?) {
                isFullscreenAnimating = false
            }

            override fun onAnimationStart(animation: Animator?) {
                isFullscreenAnimating = true
            }
        }

        /**
         * Built once and reused. Each ValueAnimator rewrites a margin on every frame, and
         * assigning layoutParams again requests a new layout. toInt truncates, so 47.8 becomes 47.
         */
        private fun getOnAnimatorSet(): AnimatorSet? {
            if (onAnimatorSet == null) {
                onAnimatorSet = AnimatorSet()
                // All six animators run together for 300 ms with deceleration.
                onAnimatorSet!!.playTogether(
                        ValueAnimator.ofFloat(translateTop, 0f).apply {
                            addUpdateListener {
                                findViewById<View>(R.id.layout_live_left).layoutParams =
                                        (findViewById<View>(R.id.layout_live_left).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                                            topMargin = (it.animatedValue as Float).toInt()
                                        }
                            }
                        },
                        ValueAnimator.ofFloat(translateX, 0f).apply {
                            addUpdateListener {
                                findViewById<View>(R.id.layout_live_left).layoutParams =
                                        (findViewById<View>(R.id.layout_live_left).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                                            marginEnd = (it.animatedValue as Float).toInt()
                                        }
                            }
                        },
                        ValueAnimator.ofFloat(translateY, 0f).apply {
                            addUpdateListener {
                                findViewById<View>(R.id.layout_live_left).layoutParams =
                                        (findViewById<View>(R.id.layout_live_left).layoutParams as ConstraintLayout.LayoutParams).apply {
                                            bottomMargin = (it.animatedValue as Float).toInt()
                                        }
                            }
                        },

                        ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fl_right_container), "x", originX, originX + translateX / 2),
                        ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_live_bottom_bar), "y", originY, originY + translateY),
                        ObjectAnimator.ofFloat(findViewById<ImageButton>(R.id.btn_replay_fullscreen), "y", fullScreenOriginY, fullScreenOriginY + fullScreenY)
                )
                onAnimatorSet!!.duration = ANIMATION_DURATION
                onAnimatorSet!!.interpolator = DecelerateInterpolator()
                onAnimatorSet!!.addListener(mAnimatorListener)
            }
            return onAnimatorSet
        }

        /**
         * Uses the same animators with start and end swapped, so the margins return to the bar
         * sizes and the views return to their captured origins.
         */
        private fun getOffAnimatorSet(): AnimatorSet? {
            if (offAnimatorSet == null) {
                offAnimatorSet = AnimatorSet()
                offAnimatorSet!!.playTogether(
                        ValueAnimator.ofFloat(0f, translateTop).apply {
                            addUpdateListener {
                                findViewById<View>(R.id.layout_live_left).layoutParams =
                                        (findViewById<View>(R.id.layout_live_left).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                                            topMargin = (it.animatedValue as Float).toInt()
                                        }
                            }
                        },
                        ValueAnimator.ofFloat(0f, translateX).apply {
                            addUpdateListener {
                                findViewById<View>(R.id.layout_live_left).layoutParams =
                                        (findViewById<View>(R.id.layout_live_left).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                                            marginEnd = (it.animatedValue as Float).toInt()
                                        }
                            }
                        },
                        ValueAnimator.ofFloat(0f, translateY).apply {
                            addUpdateListener {
                                findViewById<View>(R.id.layout_live_left).layoutParams =
                                        (findViewById<View>(R.id.layout_live_left).layoutParams as ConstraintLayout.LayoutParams).apply {
                                            bottomMargin = (it.animatedValue as Float).toInt()
                                        }
                            }
                        },

                        ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fl_right_container), "x", originX + translateX / 2, originX),
                        ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_live_bottom_bar), "y", originY + translateY, originY),
                        ObjectAnimator.ofFloat(findViewById<ImageButton>(R.id.btn_replay_fullscreen), "y", fullScreenOriginY + fullScreenY, fullScreenOriginY)
                )
                offAnimatorSet!!.duration = ANIMATION_DURATION
                offAnimatorSet!!.interpolator = DecelerateInterpolator()
                offAnimatorSet!!.addListener(mAnimatorListener)
            }
            return offAnimatorSet
        }

        /**
         * Calls are ignored while either set is running; otherwise the off set is cancelled before
         * the on set starts.
         */
        fun on() {
            if (isFullscreenAnimating) return

            isFullscreen = true
            getOffAnimatorSet()?.cancel()

            getOnAnimatorSet()?.start()
        }

        fun off() {
            if (isFullscreenAnimating) return

            isFullscreen = false
            getOnAnimatorSet()?.cancel()
            getOffAnimatorSet()?.start()
        }

        /**
         * Like the action bar version, this builds any set not yet created just to remove its
         * listeners.
         */
        fun release() {
            getOnAnimatorSet()?.removeAllListeners()
            getOffAnimatorSet()?.removeAllListeners()
        }
    }
}
