/*
 * Shows a live-room statistics panel: score and experience gained, the viewer's and the opponent's
 * activity, PK segment stars, focus dots and a punch button. Callers use requestLiveStatistics,
 * which stores the lesson id, fetches statistics for LivePresenter.liveRoomId on the IO scheduler
 * and renders the result on the main thread. A timer started in onFinishInflate repeats that
 * request once a lesson id is known, and release stops it. Each successful response also writes PK
 * state into LivePresenter, may open a PK matching dialog and reports activity through
 * LiveStatisticsListener.
 */
package com.dralatro.live.education.module.room.statistics.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.compatAppends
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.punch.data.PunchInfoBean
import com.dralatro.live.education.module.punch.utils.PunchUtil
import com.dralatro.live.education.module.room.pk.PKUtil
import com.dralatro.live.education.module.room.pk.data.PKSegment
import com.dralatro.live.education.module.room.pk.ui.dialog.PKMatchLateDialog
import com.dralatro.live.education.module.room.pk.ui.dialog.PKMatchOpponentDialog
import com.dralatro.live.education.module.room.statistics.api.LiveStatisticsApi
import com.dralatro.live.education.module.room.statistics.data.LiveStatisticsBean
import com.dralatro.live.education.module.room.statistics.data.PKInfo
import com.dralatro.live.education.presenter.LivePresenter
import com.dralatro.live.education.widget.liveroommore.LiveRoomMoreHelpDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.random.Random

class LiveStatisticsView(context: Context?, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs), PKMatchOpponentDialog.KMatchOpponentListener {

    /**
     * Every call on it is null-safe, so the panel still works when no listener is set.
     */
    var listener: LiveStatisticsListener? = null
    /**
     * The last credit and experience values given to setAchievementInfo, kept so that setPunchInfo
     * can redraw the same numbers.
     */
    private var mCurrCredit: Int = 0
    private var mCurrExp: Int = 0
    private var mLiveRoomMoreHelpDialog: LiveRoomMoreHelpDialog? = null
    private var mPKMatchOpponentDialog: PKMatchOpponentDialog? = null
    private var mPKMatchLateDialog: PKMatchLateDialog? = null
    /**
     * This stays zero until a successful response arrives, and while it is zero showView does
     * nothing.
     */
    var userActivity = 0

    /**
     * A non-null value means a timer is running, so aotoUpdateStatistics will not start a second
     * one.
     */
    private var disposable: Disposable? = null
    /**
     * The value is empty until requestLiveStatistics is first called; the timer and both PK
     * dialogs wait for a non-empty value.
     */
    private var lessonId = ""

    override fun onFinishInflate() {
        super.onFinishInflate()

        mLiveRoomMoreHelpDialog = LiveRoomMoreHelpDialog.Builder(context).build()
        // Closing only hides the panel. The timer keeps running, and later refreshes do not show
        // the panel again.
        findViewById<TextView>(R.id.btn_close).setOnClickListener { visibility = View.GONE }
        findViewById<TextView>(R.id.tv_more).setOnClickListener { mLiveRoomMoreHelpDialog?.show() }
        findViewById<Button>(R.id.btn_punch).setOnClickListener { listener?.onClickPunch() }

        aotoUpdateStatistics()
    }

    private fun aotoUpdateStatistics() {
        // The first tick comes after 300 s. The period is drawn once, so if nextInt returns 42,
        // every later tick is 342 s apart.
        disposable ?: run {
            // refresh every 300 seconds plus a random offset of up to 100 seconds
            disposable = Observable.interval(
                300,
                (Random.nextInt(100) + 300).toLong(),
                TimeUnit.SECONDS
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    if (lessonId.isNotEmpty()) {
                        // This reuses the lesson id from the last explicit call, so ticks before
                        // any call are skipped.
                        requestLiveStatistics(lessonId)
                    }
                })
        }
    }

    /**
     * Nothing else in this view stops the interval, so the host must call this when it tears the
     * view down.
     */
    fun release() {
        disposable?.disposeIfNot()
        disposable = null
    }

    @SuppressLint("CheckResult")
    fun requestLiveStatistics(lessonId: String) {
        // The id is stored even when the request is skipped below, so the timer can use it once a
        // room id exists.
        this.lessonId = lessonId
        if (LivePresenter.liveRoomId.isEmpty()) {
            return
        }

        LiveStatisticsApi.server.requestLiveStatistics(LivePresenter.liveRoomId)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A failed response code leaves the panel untouched. Transport errors go to the
                // error callback and are only printed.
                if (ApiUtils.success(it.response_code)) {
                    LivePresenter.liveEnablePK = it.pk_info.pk_enabled
                    LivePresenter.liveRoomLong = it.long
                    setLevel(findViewById<LinearLayout>(R.id.ll_segment_level), it.pk_info.user.segment)
                    setAchievementInfo(it.viewer_info.score_increased, it.viewer_info.experience_increased)
                    setActivityInfo(it.pk_info)
                    setActivityPK(it)

                    // The face container is only marked visible after this check, so only the
                    // first success forces the panel on. After that, a user who closed the panel
                    // keeps it closed until showView runs.
                    if (findViewById<FrameLayout>(R.id.fl_face_container).visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                    }

                    userActivity = it.viewer_info.activity
                    listener?.onUserActivityChanged(it.viewer_info.activity_baseline, it.viewer_info.activity)
                    findViewById<FrameLayout>(R.id.fl_face_container).visibility = View.VISIBLE
                }
            }, {
                it.printStackTrace()
            })
    }

    fun showView() {
        if (userActivity != 0) {
            visibility = View.VISIBLE
        }
    }

    private fun setActivityPK(statisticsBean: LiveStatisticsBean) {
        // A refused lesson or a room with PK disabled gets no matching dialog.
        if (PKUtil.isRefuseTheLive(context, lessonId) || (!statisticsBean.pk_info.pk_enabled)) return
        // At 1200 or more, only the late-match dialog can appear. Below 1200, the
        // opponent-matching dialog is asked to fetch PK info.
        if (statisticsBean.long >= 1200) {
            if (statisticsBean.pk_info.opponent == null) {
                // Each dialog is built once and reused. If the lesson id is empty, none is built
                // and the safe call does nothing. While the opponent stays null, every refresh
                // shows the dialog again.
                if (mPKMatchLateDialog == null && lessonId.isNotEmpty()) {
                    mPKMatchLateDialog = PKMatchLateDialog.Builder(context, lessonId).build()
                }

                mPKMatchLateDialog?.show()
            }
        } else {    //pk前20分钟
            if (statisticsBean.pk_info.opponent == null) {
                if (mPKMatchOpponentDialog == null && lessonId.isNotEmpty()) {
                    // Passing this view as the listener routes onStartPK back to this class.
                    mPKMatchOpponentDialog = PKMatchOpponentDialog.Builder(context, lessonId,this).build()
                }

                mPKMatchOpponentDialog?.requestPKInfo()
            }
        }
    }

    /**
     * This waits 2000 ms before refreshing, so that the statistics include the new opponent. The
     * no-argument Handler posts to the calling thread's looper.
     */
    override fun onStartPK() {
        Handler().postDelayed({
            requestLiveStatistics(lessonId)
        },2000)
    }

    @SuppressLint("SetTextI18n")
    fun setPunchInfo(data: PunchInfoBean) {
        findViewById<ConstraintLayout>(R.id.cl_more_punch).visibility = View.VISIBLE
        // A zero stake hides the row when there is no next lesson id. Otherwise the button offers
        // sign-up for the next lesson, or reports it as already joined, depending on next_joined.
        if (data.score_invested == 0) {
            if (data.next_id.isEmpty()) {
                findViewById<ConstraintLayout>(R.id.cl_more_punch).visibility = View.GONE
            } else {
                if (data.next_joined == 1) {
                    findViewById<Button>(R.id.btn_punch).text = "已报名下个课时"
                } else {
                    findViewById<Button>(R.id.btn_punch).text = "去报名"

                }
            }
        } else {
            // With a stake, clock_in and count_down choose one of four labels. A nonzero countdown
            // gives plain success or the prompt to punch; a zero countdown gives the credited
            // amount or failure.
            if (data.clock_in) {
                if (data.count_down != 0) {
                    findViewById<Button>(R.id.btn_punch).text = "打卡成功"
                } else {
                    val punch =
                    if (PunchUtil.isContinueReward(data.continuous_punch_num)) {
                        data.score_deserved + data.continuous_punch_num * 10
                    } else {
                        data.score_deserved
                    }
                    // This redraws the cached totals and does not add the punch reward to them.
                    setAchievementInfo(mCurrCredit, mCurrExp)
                    findViewById<Button>(R.id.btn_punch).text = "打卡成功 +" + punch + " 学分"
                }
            } else {
                if (data.count_down != 0) {
                    findViewById<Button>(R.id.btn_punch).text = "去打卡"
                } else {
                    findViewById<Button>(R.id.btn_punch).text = "打卡失败"
                }
            }
        }
    }

    private fun setLevel(view: LinearLayout, segment: PKSegment) {
        // An empty name hides the level row and leaves the old stars in the container.
        if (segment.name.isEmpty()) {
            findViewById<ConstraintLayout>(R.id.cl_more_level).visibility = View.GONE
            return
        }
        findViewById<ConstraintLayout>(R.id.cl_more_level).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_level).text = segment.name
        view.removeAllViews()
        // One image is drawn per possible star, and the first stars_num are filled: max 5 with 3
        // stars gives three filled and two empty. Old views are removed first, so stars never
        // stack up.
        for (i in 0 until segment.max_stars_num) {
            val starView = ImageView(context)
            // The sizes, 20 by 24 with a margin of 2 on each side, are multiplied by the app
            // density to get pixels.
            val params = LinearLayout.LayoutParams(
                (20 * EducationApplication.density).toInt(),
                (24 * EducationApplication.density).toInt()
            )
            params.marginEnd = (2 * EducationApplication.density).toInt()
            params.marginStart = (2 * EducationApplication.density).toInt()

            starView.layoutParams = params
            if (i < segment.stars_num) {
                starView.setImageResource(R.drawable.ic_pk_level_live)
            } else {
                starView.setImageResource(R.drawable.ic_pk_level_live_2)
            }
            view.addView(starView)
            // Because this is set inside the loop, a max of zero leaves the container's visibility
            // unchanged.
            view.visibility = View.VISIBLE
        }
    }

    private fun setAchievementInfo(credit: Int, exp: Int) {
        mCurrCredit = credit
        mCurrExp = exp
        // The text is a plus sign, then the number with a 26 dp size span, then the unit with a
        // white colour span. The plus is added whatever the value.
        findViewById<TextView>(R.id.tv_achievement_credit).text = SpannableStringBuilder().apply {
            append("+")
            compatAppends(credit.toString(), arrayOf(AbsoluteSizeSpan(26, true)), flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            compatAppends(" 分", arrayOf(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_white))), flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        findViewById<TextView>(R.id.tv_achievement_exp).text = SpannableStringBuilder().apply {
            append("+")
            compatAppends(exp.toString(), arrayOf(AbsoluteSizeSpan(26, true)), flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            compatAppends(" 经验", arrayOf(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_white))), flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun setActivityInfo(data: PKInfo) {
        findViewById<TextView>(R.id.tv_myself_activity).text = SpannableStringBuilder().apply {
            // Only positive values get a plus. Zero shows with no sign, and a negative value keeps
            // its own minus.
            if (data.user.activity > 0) {
                append("+")
            }
            compatAppends(data.user.activity.toString(), arrayOf(AbsoluteSizeSpan(26, true)), flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            compatAppends(" 点", arrayOf(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_white))), flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // The same three checks decide whether the opponent column shows and whether the listener
        // gets one value or two.
        if (data.opponent != null && data.pk_enabled && (!PKUtil.isRefuseTheLive(context, lessonId))) {
            findViewById<TextView>(R.id.tv_opponent_activity).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_opponent_activity).text = SpannableStringBuilder().apply {
                if (data.opponent.activity > 0) {
                    append("+")
                }
                compatAppends(data.opponent.activity.toString(), arrayOf(AbsoluteSizeSpan(26, true)), flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                compatAppends(" 点", arrayOf(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_white))), flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            listener?.onUpdatePKProgress(data.user.activity, data.opponent.activity)
        } else {
            findViewById<TextView>(R.id.tv_opponent_activity).visibility = View.GONE
            // Calling with one argument makes the interface's default stand in for the opponent's
            // value.
            listener?.onUpdatePKProgress(data.user.activity)
        }
    }

    fun setFocusInfo(focus: Int) {
        // All five dots are reset first, so a lower value clears dots that were filled before.
        findViewById<ImageView>(R.id.iv_focus_1).setBackgroundResource(R.drawable.iv_more_focus_out)
        findViewById<ImageView>(R.id.iv_focus_2).setBackgroundResource(R.drawable.iv_more_focus_out)
        findViewById<ImageView>(R.id.iv_focus_3).setBackgroundResource(R.drawable.iv_more_focus_out)
        findViewById<ImageView>(R.id.iv_focus_4).setBackgroundResource(R.drawable.iv_more_focus_out)
        findViewById<ImageView>(R.id.iv_focus_5).setBackgroundResource(R.drawable.iv_more_focus_out)
        // Dots fill cumulatively: focus 3 fills the first three, zero or a negative value fills
        // none, and anything from 5 up fills all five.
        if (focus >= 1) {
            findViewById<ImageView>(R.id.iv_focus_1).setBackgroundResource(R.drawable.iv_more_focus_in)
        }
        if (focus >= 2) {
            findViewById<ImageView>(R.id.iv_focus_2).setBackgroundResource(R.drawable.iv_more_focus_in)
        }
        if (focus >= 3) {
            findViewById<ImageView>(R.id.iv_focus_3).setBackgroundResource(R.drawable.iv_more_focus_in)
        }
        if (focus >= 4) {
            findViewById<ImageView>(R.id.iv_focus_4).setBackgroundResource(R.drawable.iv_more_focus_in)
        }
        if (focus >= 5) {
            findViewById<ImageView>(R.id.iv_focus_5).setBackgroundResource(R.drawable.iv_more_focus_in)
        }
    }

    interface LiveStatisticsListener {
        fun onUpdatePKProgress(myActivity: Int, opponentActivity: Int = -10086)
        fun onUserActivityChanged(baseActivity: Int, userActivity: Int)
        fun onClickPunch()
    }
}
