package com.dralatro.live.education.activity

import android.animation.Animator
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.AutoTransition
import androidx.transition.Transition
import com.dralatro.live.education.R
import com.dralatro.live.education.rtn.ui.ApplyResponseDialog
import com.dralatro.live.education.rtn.ui.RtcResultDialog
import com.dralatro.live.education.util.isFastDoubleClick
import com.dralatro.live.education.widget.HandupLayout
import com.dralatro.live.education.widget.LiveAlertDialog
import com.dralatro.live.education.widget.ResponderView
import com.dralatro.live.education.fragment.LiveWithoutStreamFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class LiveActivity {
    private val NoOpClickListenerA = object : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }
    private val NoOpClickListenerB = object : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }

    private val LeftHandUpErrorLogger = object : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
            Timber.e("publish interactive message error: $t")
        }
    }
    private val RightHandUpErrorLogger = object : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
            Timber.e("publish interactive message error: $t")
        }
    }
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
     * Builds the fullscreen transition: 200 ms with deceleration. The listener is attached so that
     * isAnimating follows this transition's start, end and cancel.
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

    private inner class TransitionListenerImpl(val fullscreenAnimator: FullscreenAnimator) : Transition.TransitionListener {
        override fun onTransitionEnd(transition: Transition) {
            Timber.d("onTransitionEnd")
            fullscreenAnimator.isAnimating = false
        }

        override fun onTransitionResume(transition: Transition) {
        }

        override fun onTransitionPause(transition: Transition) {
        }

        /**
         * Cancel must also clear the flag, or a cancelled transition would leave isAnimating stuck
         * true and auto-hide would never run again.
         */
        override fun onTransitionCancel(transition: Transition) {
            fullscreenAnimator.isAnimating = false
        }

        override fun onTransitionStart(transition: Transition) {
            fullscreenAnimator.isAnimating = true
        }
    }

    private inner class FullscreenAnimator {
        val mTransitionListener = TransitionListenerImpl(this)

        /**
         * Created on first use and then reused, so every fullscreen switch shares one transition
         * and one listener.
         */
        val mTransition by lazy(TransitionFactory(this))
    }

    /**
     * 提示未安装人脸识别应用的对话框
     */
    private inner class AlertClickListener : View.OnClickListener {

        /**
         * A fast repeated tap is dropped. A new dialog is only built when none exists or the last
         * one is no longer showing, so only one prompt appears at a time.
         */
        override fun onClick(v: View) {

            // 防止多次点击
            if (isFastDoubleClick()) {
                return
            } else {
                // 防止出现多个提示.
                if (mAlertDialog == null || mAlertDialog?.isShowing == false) {
                    mAlertDialog = LiveAlertDialog.Builder(this@LiveActivity).apply {
                        setMessage(getString(R.string.face_not_installed))
                        setPositiveText(getString(R.string.go))
                        setOnPositive {
                            val mIntent = Intent().apply {
                                // Opens the detail page in a new task and clears any task already
                                // holding that activity.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                action = "android.intent.action.VIEW"
                                component = ComponentName("cn.dorvemex.android.appstore",
                                        "cn.dorvemex.android.appstore.ui.activity.AppDetailActivity_")
                                putExtra("pkg", "com.sensetime.humanaction")
                            }
                            startActivity(mIntent)
                        }
                        setNegativeText(getString(R.string.cancel))
                        // The prompt can only be closed with its buttons, not with back or an
                        // outside touch.
                        setCancelable(false)
                        setCancelableTouchOutside(false)
                    }.show()

                }

            }
        }
    }


    private inner class TopBarAnimatorFactory(val topBarAnimator: TopBarAnimator) : () -> ViewPropertyAnimator {
        override fun invoke(): ViewPropertyAnimator {
            return findViewById<ConstraintLayout>(R.id.cl_live_actionbar).animate().apply {
                setDuration(500L)
                setInterpolator(DecelerateInterpolator())
                // Setting the listener here ties TopBarAnimator.isAnimating to this one view's
                // animations.
                setListener(topBarAnimator.mAnimatorListener)
            }

        }
    }

    private inner class ResponderBarAnimatorFactory : () -> ViewPropertyAnimator {
        override fun invoke(): ViewPropertyAnimator {
            return findViewById<ResponderView>(R.id.live_responder).animate().apply {
                setDuration(500L)
                setInterpolator(DecelerateInterpolator())
            }

        }
    }

    private inner class BottomBarAnimatorFactory : () -> ViewPropertyAnimator {
        override fun invoke(): ViewPropertyAnimator {
            return findViewById<ConstraintLayout>(R.id.cl_live_bottom_bar).animate().apply {
                setDuration(500L)
                setInterpolator(DecelerateInterpolator())
            }
        }
    }

    /**
     * Only the top bar animator gets this listener. isAnimating therefore tracks the top bar
     * alone, not the bottom bar or the responder.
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

    /**
     * The three bar animators are created lazily on first use and then kept. All of them run for
     * 500 ms with deceleration.
     */
    private inner class TopBarAnimator {
        val mAnimatorListener = AnimatorListenerImpl(this)
        val mBottomBarAnimator by lazy(BottomBarAnimatorFactory())
        val mResponderBarAnimator by lazy(ResponderBarAnimatorFactory())
        val mTopBarAnimator by lazy(TopBarAnimatorFactory(this))

        val autoHide = AutoHideAction(this)

    }

    /**
     * The tick value is ignored. Each tick only hides the bars if the screen is fullscreen, no
     * fullscreen transition is running, the activity is not paused, and the action bar is still
     * visible.
     */
    private inner class AutoHideAction(val topBarAnimator: TopBarAnimator) : (Long) -> Unit {
        override fun invoke(tick: Long) {
            val animator = mFullScreenAnimator
            if (animator != null && animator.isFullscreen && animator.isAnimating.not()
                    && isPause.not()) {
                if (topBarAnimator.isActionBarVisible()) {
                    Timber.d("autoHide hide")
                    topBarAnimator.hide()
                }
            }
        }

    }

    /**
     * The hand-up request runs on the io scheduler and its result is delivered on the main thread,
     * because the success handler changes views. An error is only logged, and the hand-up layout
     * stays open.
     */
    private inner class LeftHandUpHandler : (HandupLayout) -> Unit {
        override fun invoke(hp: HandupLayout) {
            mPresenter?.handUp("left")
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(
                            onError = LeftHandUpErrorLogger,
                            onNext = LeftHandUpSuccess(hp))
        }
    }

    private inner class RightHandUpHandler : (HandupLayout) -> Unit {
        override fun invoke(hp: HandupLayout) {
            mPresenter?.handUp("right")
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(
                            onError = RightHandUpErrorLogger,
                            onNext = RightHandUpSuccess(hp))
        }
    }

    /**
     * The order text is set before the layouts are dismissed. After that the live statistics for
     * the current course are refreshed.
     */
    private inner class LeftHandUpSuccess(val hp: HandupLayout) : (Unit) -> Unit {
        override fun invoke(t: Unit) {
            val handUpOrder = getString(R.string.you_have_hand_up)
            hp.setHandUpOrder(handUpOrder)
            handUpLayout?.dismiss()
            handUpDismiss()
            Timber.i("publish interactive message success")
            updateLiveStatistics(courseId)
        }
    }

    private inner class RightHandUpSuccess(val hp: HandupLayout) : (Unit) -> Unit {
        override fun invoke(t: Unit) {
            val handUpOrder = getString(R.string.you_have_hand_up)
            hp.setHandUpOrder(handUpOrder)
            handUpLayout?.dismiss()
            handUpDismiss()
            Timber.i("publish interactive message success")
            updateLiveStatistics(courseId)
        }
    }
}
