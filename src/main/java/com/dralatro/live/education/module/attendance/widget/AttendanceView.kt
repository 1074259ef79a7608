/*
 * Shows one of two entry buttons, depending on whether the logged-in user has signed in today, and
 * opens the matching dialog when tapped. The constructor inflates the layout, creates both dialogs
 * once and requests the sign-in state. The reply, or a success callback from AttendanceDialog,
 * switches which button is visible and fills the dialog data. A request still running at detach is
 * cancelled and rerun on the next attach.
 */
package com.dralatro.live.education.module.attendance.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.attendance.api.SignApis
import com.dralatro.live.education.module.attendance.data.StudentSignBean
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.util.isFastDoubleClick

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 签到入口界面
 */
class AttendanceView : ConstraintLayout, AttendanceDialog.AttendDialogListener, View.OnClickListener {

    /**
     * Both dialogs are created in the constructor and reused. Each status result refreshes their
     * content rather than rebuilding them.
     */
    private var mAttendRecordDialog: AttendanceRecordDialog? = null
    private var mAttendDialog: AttendanceDialog? = null
    private var mStatusDisposable: Disposable? = null
    /**
     * Set when a detach cancels an unfinished status request, so that the next attach asks again.
     */
    private var mStatusPending = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mStatusPending) {
            mStatusPending = false
            checkAttendStatus()
        }
    }

    override fun onDetachedFromWindow() {
        // Only a request that still reports not disposed causes a retry. Otherwise mStatusPending
        // stays false and reattaching does not refetch.
        if (mStatusDisposable?.isDisposed == false) {
            mStatusDisposable?.dispose()
            mStatusPending = true
        }
        super.onDetachedFromWindow()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_attendance, this)

        findViewById<View>(R.id.btn_check_in).setOnClickListener(this)
        findViewById<View>(R.id.btn_checked_in).setOnClickListener(this)
        // The non-null assertion throws if the view is constructed with a null context.
        mAttendRecordDialog = AttendanceRecordDialog.Builder(context!!).build()
        mAttendDialog = AttendanceDialog.Builder(context, this).build()

        checkAttendStatus()
    }

    override fun onClick(v: View?) {
        // Taps that isFastDoubleClick rejects are ignored, so a quick double tap opens a dialog
        // only once.
        if (!isFastDoubleClick()) {
            if (v == findViewById<TextView>(R.id.btn_check_in)) {
                mAttendDialog?.show()
            } else if (v == findViewById<TextView>(R.id.btn_checked_in)) {
                mAttendRecordDialog?.show()
            }
        }
    }

    @SuppressLint("CheckResult")
    fun checkAttendStatus() {
        // Without network or login, nothing is requested and the buttons keep their current
        // visibility.
        if (context != null && Helper.isNetworkReachable(context) && Personal.isLogged) {
            // The previous subscription is disposed first, so only the latest reply can change the
            // views.
            mStatusDisposable?.dispose()
            mStatusDisposable = SignApis.server.getSignState(Personal.uid)
                    .subscribeOn(Schedulers.io()) // 事件产生所运行线程
                    .unsubscribeOn(Schedulers.io()) // 取消订阅所运行线程
                    .observeOn(AndroidSchedulers.mainThread()) // 观察者使用的线程
                    .subscribe({ attendBean ->
                        if (ApiUtils.success(attendBean.F_responseNo)) {
                            // This runs only when ApiUtils.success accepts the response code. On
                            // any other code, or on an error (which is only printed), the buttons
                            // stay as they were. A signed-in state shows the checked-in button and
                            // fills the record dialog.
                            if (attendBean.is_sign) {
                                findViewById<View>(R.id.btn_checked_in).visibility = View.VISIBLE
                                findViewById<View>(R.id.btn_check_in).visibility = View.GONE
                                // Null rewards fall back to [2], which puts the reward_2 image in
                                // the first slot.
                                mAttendRecordDialog?.setAttendRecordInfo(attendBean.sign_day, attendBean.rewards
                                        ?: intArrayOf(2))
                            } else {
                                findViewById<View>(R.id.btn_checked_in).visibility = View.GONE
                                findViewById<View>(R.id.btn_check_in).visibility = View.VISIBLE
                                // When not yet signed in, only the day count is passed to the
                                // sign-in dialog.
                                mAttendDialog?.setAttendRewordInfo(attendBean.sign_day)
                            }
                        }
                    },{ throwable ->
                        throwable.printStackTrace()
                    })
        }
    }

    /**
     * Called by AttendanceDialog after a successful sign-in. It flips the buttons without a new
     * status request and fills the record dialog from this bean's days and rewards.
     */
    override fun onAttendSuccess(bean: StudentSignBean) {
        findViewById<View>(R.id.btn_checked_in).visibility = View.VISIBLE
        findViewById<View>(R.id.btn_check_in).visibility = View.GONE
        mAttendRecordDialog?.setAttendRecordInfo(bean.sign_day, bean.rewards)
    }
}
