/*
 * Shows either a sign-up or a cancel button for one course and runs the enrollment flow behind it.
 * The host calls setSignUpInfo first to set the course id, the course info and the order state;
 * that state picks the visible button and decides how checkOrder handles its result. Sign-up calls
 * checkOrder, whose server-given order type leads to free enrollment, the credit exchange dialog,
 * or OrderActivity for paid orders. Cancel asks for confirmation, then posts the cancellation.
 * Each request shows view_sign_up_loading, which also blocks repeat taps, and each success path
 * notifies listener so the host can reload.
 */
package com.dralatro.live.education.module.pay.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.ApiException
import com.dralatro.live.education.apis.CourseCenterApi
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.module.course.introduction.api.CourseApi
import com.dralatro.live.education.module.course.introduction.data.CourseInfoBean
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.pay.api.PayApis
import com.dralatro.live.education.module.pay.controller.OrderActivity
import com.dralatro.live.education.module.pay.data.OrderDetail
import com.dralatro.live.education.module.pay.widget.dialog.AdmissionNoticeDialog
import com.dralatro.live.education.module.pay.widget.dialog.CreditExchangeDialog
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.RefreshUtil
import com.dralatro.live.education.widget.LiveAlertDialog
import com.dralatro.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_course_sign_up.view.*
import org.json.JSONObject

/**
 * Implements CreditExchangeListener so the credit dialog can report a finished exchange back to
 * this view.
 */
class CourseSignUpView(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs), CreditExchangeDialog
.CreditExchangeListener {

    // Built once in init and reused for every free enrollment.
    private var mSignUpDialog: AdmissionNoticeDialog? = null
    // Rebuilt on each setSignUpInfo call because its builder needs the course's expire date; it
    // stays null until then, so credit paths do nothing before setup.
    private var mCreditExchangeDialog: CreditExchangeDialog? = null

    // Order state from the host: 1 shows the cancel button, 2 makes checkOrder treat its result as
    // re-enrollment, and any other value goes through selectOrderType.
    private var mOrderState: Int = 0
    // Price from the latest checkOrder response, reused by the credit dialog and by OrderDetail.
    private var mPrice: Float = 0f

    private var mCourseId = ""
    private var mCurrCourseInfo: CourseInfoBean? = null

    // Notified after enrollment, cancellation or credit exchange succeeds so the host can refresh
    // its state.
    var listener: CourseSignUpListener? = null

    interface CourseSignUpListener {
        fun refreshCourseSignUp()
    }

    companion object {
        /**
         * These values are compared against F_confirm_order from the checkOrder response.
         */
        val ORDER_TYPE_FREE = 0
        val ORDER_TYPE_RMB = 1
        val ORDER_TYPE_CREDIT = 2

        /**
         * Request code used to start OrderActivity; the host Activity receives it in
         * onActivityResult.
         */
        val REQUEST_CODE = 101
        val RESPONSE_CODE = 102
    }

    init {
        View.inflate(context, R.layout.layout_course_sign_up, this)

        btn_sign_up.setOnClickListener {
            // Clicks are ignored while loading is visible, so a second request cannot start on top
            // of one still running.
            if (view_sign_up_loading.visibility != View.VISIBLE) {
                checkOrder()
            }
        }

        btn_sign_up_cancel.setOnClickListener {
            if (view_sign_up_loading.visibility != View.VISIBLE) {
                cancelOrder()
            }
        }

        mSignUpDialog = AdmissionNoticeDialog.Builder(context)
                .build()
    }

    // Call before either button is used, because mCourseId starts empty. A null courseInfo gives
    // an empty expire date here and empty course titles later.
    fun setSignUpInfo(courseId: String, orderState: Int, courseInfo: CourseInfoBean? = null) {
        mOrderState = orderState
        val expireTime = courseInfo?.expire_date ?: ""
        mCreditExchangeDialog = CreditExchangeDialog.Builder(context, expireTime)
                .build()
        mCreditExchangeDialog?.listener = this
        mCurrCourseInfo = courseInfo
        mCourseId = courseId
        // Example: orderState 1 shows cancel and hides sign-up; 0 or 2 shows sign-up and hides
        // cancel.
        if (mOrderState == 1) {
            btn_sign_up_cancel.visibility = View.VISIBLE
            btn_sign_up.visibility = View.GONE
        } else {
            btn_sign_up_cancel.visibility = View.GONE
            btn_sign_up.visibility = View.VISIBLE
        }
    }

    /**
     * 检查报名订单
     */
    @SuppressLint("CheckResult")
    fun checkOrder() {
        // The uid is converted to Int for this API, while cancelOrder passes it unchanged.
        PayApis.server
                .checkOrder(ucid = Personal.uid.toInt(), courseId = mCourseId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .concatData()
                .doOnSubscribe {
                    // Runs on the thread that subscribes, which is the main thread when a click
                    // starts the request.
                    view_sign_up_loading.visibility = VISIBLE
                }
                .subscribe({
                    view_sign_up_loading.visibility = GONE
                    mPrice = it.F_price

                    // Runs on every successful check, before the branching below.
                    RefreshUtil.orderCourse()

                    // Re-enrollment: a credit order goes to the dialog with its flag set to true,
                    // and other types refresh and log an event. Example: F_confirm_order 1 with
                    // F_price 99.0 logs the RMB pay type with amount 99.0; type 0 logs amount 0.
                    if (mOrderState == 2) {
                        if (it.F_confirm_order == ORDER_TYPE_CREDIT) {
                            mCreditExchangeDialog?.requestCreditExchange(mCourseId, mPrice, true)
                        } else {
                            listener?.refreshCourseSignUp()
                            ClientStatisticsManager.onEvent(context, JSONObject().apply {
                                put(Key.PAGE_NAME, Page.COURSE_DETAIL)
                                put(Key.EVEBT_ID, "重新报名课程")
                                put(Key.EVEBT_LABEL, "重新报名课程")
                            }, JSONObject().apply{
                                put(Key.COURSE_NAME, mCurrCourseInfo?.course_title ?: "")
                                put(Key.COURSE_ID, mCourseId)
                                if (it.F_confirm_order == ORDER_TYPE_FREE) {
                                    put(Key.PAY_TYPE, "免费报名")
                                    put(Key.PAY_AMOUNT, 0)
                                } else {
                                    put(Key.PAY_TYPE, "人民币")
                                    put(Key.PAY_AMOUNT, mPrice)
                                }
                            })
                        }
                    } else {
                        // For states other than 2, the order type chooses the sign-up path.
                        selectOrderType(it.F_confirm_order)
                    }
                }, {
                    view_sign_up_loading.visibility = GONE
                    // Errors that are not ApiException show the generic timeout text instead of a
                    // server message.
                    ToastUtil.showToast(context, (it as? ApiException)?.msg ?: "连接超时")
                    it.printStackTrace()
                })
    }

    /**
     * 取消报名订单
     */
    @SuppressLint("CheckResult")
    private fun cancelOrder() {
        // Nothing is sent until the user taps the positive button.
        val normalDialog = LiveAlertDialog.Builder(context).apply { hideSystemUI = false }
        normalDialog.message = normalDialog.context.getString(R.string.sign_up_cancel_confirm)
        normalDialog.positiveText = normalDialog.context.getString(R.string.confirm)
        normalDialog.onPositive = {
           CourseApi.server
                   .cancelCourseOrder(Personal.uid, cid = mCourseId)
                   .subscribeOn(Schedulers.io())
                   .unsubscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread())
                   .doOnSubscribe {
                       view_sign_up_loading.visibility = VISIBLE
                   }
                   .subscribe({
                      view_sign_up_loading.visibility = GONE
                      // The HTTP call can succeed while the server code still reports failure; in
                      // that case the server's msg is shown.
                      if (ApiUtils.success(it.code)) {
                          RefreshUtil.orderCourse()
                          listener?.refreshCourseSignUp()
                          // The event uses the dialog's context, like the toasts below.
                          ClientStatisticsManager.onEvent(normalDialog.context, JSONObject().apply {
                              put(Key.PAGE_NAME, Page.COURSE_DETAIL)
                              put(Key.EVEBT_ID, "取消报名课程")
                              put(Key.EVEBT_LABEL, "取消报名课程")
                          }, JSONObject().apply{
                              put(Key.COURSE_NAME, mCurrCourseInfo?.course_title ?: "")
                              put(Key.COURSE_ID, mCourseId)
                          })
                      } else {
                          ToastUtil.showToast(normalDialog.context, it.msg)
                      }
                   }, {
                       view_sign_up_loading.visibility = GONE
                       ToastUtil.showToast(normalDialog.context, "操作失败，请稍后重试")
                       it.printStackTrace()
                   })
        }
        normalDialog.negativeText = normalDialog.context.getString(R.string.cancel)
        normalDialog.show()
    }

    /**
     * 免费报名检票码
     */
    @SuppressLint("CheckResult")
    fun showAdmissionNotice() {
        // Free enrollment: fetches the sign-up record, and its qr_code and F_next_lesson fill the
        // admission dialog.
        CourseCenterApi.getSignUp(Personal.uid.toInt(), mCourseId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .concatData()
                .doOnSubscribe {
                    view_sign_up_loading.visibility = VISIBLE

                    // Refresh, listener and event run when the request is subscribed, before any
                    // response arrives.
                    RefreshUtil.orderCourse()
                    listener?.refreshCourseSignUp()
                    ClientStatisticsManager.onEvent(context, JSONObject().apply {
                        put(Key.PAGE_NAME, Page.COURSE_DETAIL)
                        put(Key.EVEBT_ID, "报名课程")
                        put(Key.EVEBT_LABEL, "报名课程")
                    }, JSONObject().apply{
                        put(Key.COURSE_NAME, mCurrCourseInfo?.course_title ?: "")
                        put(Key.COURSE_ID, mCourseId)
                        put(Key.PAY_TYPE, "免费报名")
                        put(Key.PAY_AMOUNT, 0)
                    })
                }
                .subscribe({
                    view_sign_up_loading.visibility = GONE
                    mSignUpDialog?.showDialog(mCurrCourseInfo,
                            it.qr_code, it.F_next_lesson)
                }, {
                    view_sign_up_loading.visibility = GONE
                    ToastUtil.showToast(context, (it as? ApiException)?.msg ?: "连接超时")
                })
    }

    // The credit dialog calls this after an exchange completes, and the host then reloads.
    override fun onCreditExchangeSuccess() {
        listener?.refreshCourseSignUp()
    }

    /**
     * 报名方式选择
     */
    private fun selectOrderType(type: Int) {
        // Types other than the three constants fall through and do nothing.
        if (type == ORDER_TYPE_FREE) { //免费报名
            showAdmissionNotice()
        } else if (type == ORDER_TYPE_CREDIT) { //积分兑换
            mCreditExchangeDialog?.showDialog(mCourseId, mPrice, mCurrCourseInfo?.course_title ?: "")
        } else if (type == ORDER_TYPE_RMB) { //人民币兑换
            // Missing course info becomes empty strings, so OrderDetail always gets non-null
            // values.
            val detail = OrderDetail(
                    mCurrCourseInfo?.course_title ?: "",
                    mPrice,
                    0,
                    mCurrCourseInfo?.expire_date ?:"",
                    mCurrCourseInfo?.course_time ?: "",
                    "",
                    "",
                    "")

            // The cast below needs the view's context to be an Activity; any other context throws
            // ClassCastException.
            val intent = Intent(context, OrderActivity::class.java)
            intent.putExtra("course_id", mCourseId)
            intent.putExtra("order_detail", detail)
            (context as Activity).startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * 积分兑换
     */
    fun showCreditExchangeDialog() {
        // Goes through checkOrder, so the server's order type decides whether the credit dialog
        // actually appears.
        checkOrder()
    }

}
