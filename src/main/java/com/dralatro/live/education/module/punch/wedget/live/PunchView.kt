/*
 * A collapsible check-in panel for a live lesson that stacks five child panels and a loading view
 * and keeps only one of them showing at a time. setPunchInfo must run first, because it sets the
 * lateinit data that the other methods read, and each child gets this view as its listener. Child
 * callbacks and the close button call back here. The punch and next-lesson sign-up requests use
 * RxJava: they run on the io scheduler and deliver results on the main thread. A success refreshes
 * data and picks the next panel. A failure shows a panel or a dialog, and loadRetry can repeat the
 * failed call.
 */
package com.dralatro.live.education.module.punch.wedget.live

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import android.widget.RelativeLayout
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.ApiException
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.module.punch.api.PunchApi
import com.dralatro.live.education.module.punch.data.PunchInfoBean
import com.dralatro.live.education.module.punch.wedget.SignUpFailDialog
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.widget.LoadingView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.toast
import org.json.JSONObject

class PunchView(context: Context?, attrs: AttributeSet?)
    : RelativeLayout(context, attrs), PunchTipView.CountdownListener,
    PunchNextLessonView.PunchNextLessonListener, PunchSuccessView.PunchSuccessListener,
    PunchFailView.PunchFailListener, LoadingView.LoadingListener, PunchNextView.PunchNextListener {

    /**
     * Read by nearly every method, so calling show, initView or a request before setPunchInfo
     * throws on the uninitialized property.
     */
    private lateinit var data: PunchInfoBean
    private var punchStateChangeListener: PunchStateChangeListener? = null
    /**
     * Remembered so that loadRetry can send the sign-up again with the same credit.
     */
    private var mNextPunchCredit: Int = 0
    /**
     * Starts at -1, which matches no branch in loadRetry, so a retry does nothing until a request
     * has failed.
     */
    private var mPunchErrorStatus = -1
    private var mCurrViewStatus = -1
    /**
     * The panel that started a next-lesson sign-up; the request returns to that panel or to its
     * "info" form.
     */
    private var mTagStatus = 0

    init {
        inflate(context, R.layout.layout_punch, this)
        val viewLoading = findViewById<LoadingView>(R.id.view_loading)
        viewLoading.listener = this
        viewLoading.setWhiteTheme()
        // show() with its default argument toggles, so this button hides the panel while it is
        // visible.
        findViewById<TextView>(R.id.btn_live_punch_close).setOnClickListener {
            show()
        }
    }

    fun setPunchStateChangeListener(listener: PunchStateChangeListener) {
        punchStateChangeListener = listener
    }

    /**
     * Also called after each successful request so that the listener and every child see the
     * updated bean.
     */
    fun setPunchInfo(data: PunchInfoBean) {
        this.data = data
        punchStateChangeListener?.onPunchStateChange(data)
        findViewById<PunchNextLessonView>(R.id.view_punch_direct).init(data, this)
        findViewById<PunchTipView>(R.id.view_punch_tip).init(data, this)
        findViewById<PunchSuccessView>(R.id.view_punch_success).init(data, this)
        findViewById<PunchFailView>(R.id.view_punch_fail).init(data, this)
        findViewById<PunchNextView>(R.id.view_punch_next).init(data, this)
    }

    /**
     * Picks the panel from the bean. score_invested 0 means the user has not joined this check-in.
     * Otherwise clock_in and count_down decide: -1 means waiting, 0 means time ran out, and any
     * other value means check-in is open. For example, with score_invested 5, clock_in false,
     * count_down 0, a non-empty next_id and next_joined 0, the result is
     * VIEW_PUNCH_FAIL_AND_BUTTON.
     */
    private fun initView() {
        if (data.score_invested == 0) {
            if (data.next_joined == 1) {
                showView(ViewStatus.VIEW_ONLY_NEXT_PUNCH_INFO)
            } else {
                showView(ViewStatus.VIEW_SIGN_UP)
            }
        } else {
            if (!data.clock_in) {
                when {
                    data.count_down == -1 -> showView(ViewStatus.VIEW_PUNCH_WAIT)
                    data.count_down == 0 -> {
                        if (data.next_id.isNotEmpty()) {
                            if (data.next_joined == 1) {
                                showView(ViewStatus.VIEW_PUNCH_FAIL_AND_INFO)
                            } else {
                                showView(ViewStatus.VIEW_PUNCH_FAIL_AND_BUTTON)
                            }
                        } else {
                            showView(ViewStatus.VIEW_PUNCH_FAIL)
                        }
                    }
                    else -> showView(ViewStatus.VIEW_PUNCH_START)
                }
            } else {
                showPunchSuccessView()
            }
        }
    }

    /**
     * Clears every child before a new status is drawn so that panels never overlap.
     */
    private fun reset() {
        findViewById<PunchNextView>(R.id.view_punch_next).hide()
        findViewById<PunchNextLessonView>(R.id.view_punch_direct).hide()
        findViewById<PunchTipView>(R.id.view_punch_tip).hide()
        findViewById<PunchSuccessView>(R.id.view_punch_success).hide()
        findViewById<PunchFailView>(R.id.view_punch_fail).hide()
        findViewById<LoadingView>(R.id.view_loading).success()
    }

    private fun showPunchSuccessView() {
        if (data.next_id.isNotEmpty()) {
            if (data.next_joined == 1) {
                showView(ViewStatus.VIEW_PUNCH_SUCCESS_AND_INFO)
            } else {
                showView(ViewStatus.VIEW_PUNCH_SUCCESS_AND_BUTTON)
            }
        } else {
            showView(ViewStatus.VIEW_PUNCH_SUCCESS)
        }
    }

    /**
     * Records the status first, then reset, so exactly one target is drawn.
     */
    private fun showView(status: Int) {
        mCurrViewStatus = status
        reset()

        when (status) {
            ViewStatus.VIEW_SIGN_UP,
            ViewStatus.VIEW_ONLY_NEXT_PUNCH_INFO -> {
                findViewById<PunchNextLessonView>(R.id.view_punch_direct).show(status)
            }
            ViewStatus.VIEW_LOADING -> {
                findViewById<LoadingView>(R.id.view_loading).loading()
            }
            ViewStatus.VIEW_ERROR -> {
                findViewById<LoadingView>(R.id.view_loading).error()
            }
            ViewStatus.VIEW_PUNCH_WAIT,
            ViewStatus.VIEW_PUNCH_START -> {
                findViewById<PunchTipView>(R.id.view_punch_tip).show(status)
            }
            ViewStatus.VIEW_PUNCH_SUCCESS_AND_BUTTON,
            ViewStatus.VIEW_PUNCH_SUCCESS_AND_INFO,
            ViewStatus.VIEW_PUNCH_SUCCESS -> {
                findViewById<PunchSuccessView>(R.id.view_punch_success).show(status)
            }
            ViewStatus.VIEW_PUNCH_FAIL_AND_BUTTON,
            ViewStatus.VIEW_PUNCH_FAIL_AND_INFO,
            ViewStatus.VIEW_PUNCH_FAIL -> {
                findViewById<PunchFailView>(R.id.view_punch_fail).show(status)
            }
            ViewStatus.VIEW_PUNCH_NEXT -> {
                findViewById<PunchNextView>(R.id.view_punch_next).show()
                // Overwrites the status just set, so the recorded status stays the panel that
                // opened the sign-up rather than the sign-up view.
                mCurrViewStatus = mTagStatus
            }
        }
    }

    override fun loadRetry() {
        when (mPunchErrorStatus) {
            ErrorStatus.ERROR_PUNCH -> {
                punch()
            }
            ErrorStatus.ERROR_PUNCH_NEXT -> {
                punchNext(mNextPunchCredit)
            }
        }
    }

    /**
     * Uses the same branching as the count_down == 0 case in initView.
     */
    override fun onPunchTimeUp() {
        if (data.next_id.isNotEmpty()) {
            if (data.next_joined == 1) {
                showView(ViewStatus.VIEW_PUNCH_FAIL_AND_INFO)
            } else {
                showView(ViewStatus.VIEW_PUNCH_FAIL_AND_BUTTON)
            }
        } else {
            showView(ViewStatus.VIEW_PUNCH_FAIL)
        }

    }

    @SuppressLint("CheckResult")
    override fun onClickPunchNext(credit: Int) {
        punchNext(credit)
    }

    @SuppressLint("CheckResult")
    private fun punchNext(credit: Int) {
        mNextPunchCredit = credit
        PunchApi.server.punchSignUp(data.next_id, Personal.uid, credit)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showView(ViewStatus.VIEW_LOADING) }
            .concatData().subscribe({
                data.next_joined = 1
                setPunchInfo(data)
                findViewById<LoadingView>(R.id.view_loading).success()
                when (mTagStatus) {
                    ViewStatus.VIEW_SIGN_UP -> {
                        showView(ViewStatus.VIEW_ONLY_NEXT_PUNCH_INFO)
                    }
                    ViewStatus.VIEW_PUNCH_SUCCESS_AND_BUTTON -> {
                        showView(ViewStatus.VIEW_PUNCH_SUCCESS_AND_INFO)
                    }
                    ViewStatus.VIEW_PUNCH_FAIL_AND_BUTTON -> {
                        showView(ViewStatus.VIEW_PUNCH_FAIL_AND_INFO)
                    }
                    else -> {
                        showView(mTagStatus)
                    }
                }

                ClientStatisticsManager.onEvent(context, JSONObject().apply {
                    put(Key.PAGE_NAME, Page.LIVE)
                    put(Key.EVEBT_ID, "报名打卡")
                    put(Key.EVEBT_LABEL, "报名打卡")
                }, JSONObject().apply {
                    put(Key.PUNCH_CREDIT, credit)
                    put(Key.PUNCH_COURSE_ID, data.next_id)
                })
            }, {
                // A server-side ApiException shows a dialog with its code and returns to the
                // originating panel with no retry. Any other error shows the error view and marks
                // the sign-up for loadRetry.
                if (it is ApiException) {
                    SignUpFailDialog.Builder(context!!, it.code, "操作失败，请稍后重试").build().show()
                    findViewById<LoadingView>(R.id.view_loading).success()
                    showView(mTagStatus)
                } else {
                    showView(ViewStatus.VIEW_ERROR)
                    mPunchErrorStatus = ErrorStatus.ERROR_PUNCH_NEXT
                }

                it.printStackTrace()
            })
    }

    /**
     * Saves the originating panel before switching, because the sign-up result handler reads
     * mTagStatus.
     */
    private fun onPunchNext(tag: Int) {
        mTagStatus = tag
        showView(ViewStatus.VIEW_PUNCH_NEXT)
    }

    @SuppressLint("CheckResult")
    override fun onPunchNextLesson() {
        onPunchNext(ViewStatus.VIEW_SIGN_UP)
    }

    @SuppressLint("CheckResult")
    override fun onFailPunchNext() {
        onPunchNext(ViewStatus.VIEW_PUNCH_FAIL_AND_BUTTON)
    }

    @SuppressLint("CheckResult")
    override fun onSuccessPunchNext() {
        onPunchNext(ViewStatus.VIEW_PUNCH_SUCCESS_AND_BUTTON)
    }

    @SuppressLint("CheckResult")
    override fun onClickPunch() {
        punch()
    }

    @SuppressLint("CheckResult")
    private fun punch() {
        PunchApi.server.punch(data.clock_in_id, Personal.uid)
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .concatData().doOnSubscribe { showView(ViewStatus.VIEW_LOADING) }.subscribe({
                // Treats count_down as seconds: a value of 30 gives an end time 30000 ms after
                // now.
                it.end_time_unix = it.count_down * 1000 + System.currentTimeMillis()
                setPunchInfo(it)
                findViewById<LoadingView>(R.id.view_loading).success()
                showPunchSuccessView()
                ClientStatisticsManager.onEvent(context, JSONObject().apply {
                    put(Key.PAGE_NAME, Page.LIVE)
                    put(Key.EVEBT_ID, "打卡")
                    put(Key.EVEBT_LABEL, "打卡")
                }, JSONObject().apply {
                    put(Key.PUNCH_COURSE_ID, data.clock_in_id)
                })
            }, {
                // Every failure, whatever its type, goes to the error view and marks a punch
                // retry.
                showView(ViewStatus.VIEW_ERROR)
                mPunchErrorStatus = ErrorStatus.ERROR_PUNCH
            })
    }

    /**
     * Does nothing when score_punched is 0, which also prevents a division by zero. The result
     * uses integer division. For example, invested 10, total 300 and punched 40 give a
     * score_deserved of 75. Users who have not checked in get 0.
     */
    fun updatePunchedStatistics(num_punched: Int, score_punched: Int) {
        if (score_punched != 0) {
            data.num_punched = num_punched
            data.score_deserved = if (data.clock_in) (data.score_invested * data.score_total) / score_punched else 0
            setPunchInfo(data)
            findViewById<PunchSuccessView>(R.id.view_punch_success).updatePunchStatistics()
        }
    }

    /**
     * The call returns early with a toast when the user has not joined and there is no next
     * lesson, because no panel applies. With isAotu true, the call toggles: a visible panel is
     * reset and hidden, and a hidden one is rebuilt. With false, the panel is always rebuilt and
     * shown.
     */
    fun show(isAotu: Boolean = true) {
        // Starts at 0, the Android value of View.VISIBLE, so only the hide branch changes the
        // final visibility.
        var control = 0
        if (data.score_invested == 0) {
            if (data.next_id.isEmpty()) {
                context.toast(R.string.no_punch_tip)
                return
            }
        }
        if (isAotu) {
            if (visibility == View.VISIBLE) {
                reset()
                control = View.GONE
            } else {
                initView()
            }
        } else {
            initView()
        }

        visibility = control
    }

    fun hide() {
        reset()
        visibility = View.GONE
    }

    /**
     * Notified on every setPunchInfo call, including the refreshes after punch, sign-up and
     * statistics updates.
     */
    interface PunchStateChangeListener{
        fun onPunchStateChange(data: PunchInfoBean)
    }
}
