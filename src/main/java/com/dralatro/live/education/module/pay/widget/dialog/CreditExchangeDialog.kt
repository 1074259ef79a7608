/*
 * Shows a dialog that asks the user to confirm spending credit on a course, then sends the
 * exchange request for the current user. showDialog stores the course id, credit and title in
 * fields and fills the text views. The confirm button reads those fields and calls
 * requestCreditExchange, which shows a progress bar while the request runs. On success the dialog
 * closes, course refresh is triggered, the listener is told and a statistics event is logged;
 * otherwise the server message is shown as a toast. Instances come only from Builder.build, which
 * supplies the context and expiry date.
 */
package com.dralatro.live.education.module.pay.widget.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StyleRes

import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.DefaultBean
import com.dralatro.live.education.module.course.introduction.api.CourseApi
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.RefreshUtil
import com.dralatro.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * 积分兑换对话框
 * */
class CreditExchangeDialog private constructor(
    private val mBuilder: Builder,
    @StyleRes private val style: Int
) : Dialog(mBuilder.context, style) {

    /**
     * Set by showDialog and sent by the confirm button; until showDialog runs it stays 0 and
     * mCourseId stays empty.
     */
    private var mCredit = 0f

    private var mCourseId = ""

    private var mCourseTitle = ""

    /**
     * Invoked only after a successful exchange, on the main thread.
     */
    var listener: CreditExchangeListener? = null

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_credit_exchange)

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        findViewById<Button>(R.id.btn_know).setOnClickListener {
            val progressBar = findViewById<ProgressBar>(R.id.view_loading)
            // The visible progress bar marks a request in flight, so extra taps are ignored until
            // it is hidden again.
            if (progressBar.visibility == View.VISIBLE) {
                return@setOnClickListener
            }
            // Uses the stored fields, so showDialog must have run first for real values to be
            // sent.
            requestCreditExchange(mCourseId, mCredit)
        }

    }

    @SuppressLint("CheckResult")
    fun requestCreditExchange(courseId: String, credit: Float, isOrderAgain: Boolean = false) {
        // The call runs on the io scheduler and its result is handled on the main thread.
        CourseApi.server.requestCreditExchange(Personal.uid, courseId)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                findViewById<ProgressBar>(R.id.view_loading).visibility = View.VISIBLE
            }
            .subscribe({ bean ->
                findViewById<ProgressBar>(R.id.view_loading).visibility = View.GONE
                // Only a code that ApiUtils.success accepts closes the dialog; any other code
                // keeps it open for another try.
                if (ApiUtils.success(bean.code)) {
                    dismiss()
                    RefreshUtil.orderCourse()
                    RefreshUtil.showPreCourseTip = true
                    listener?.onCreditExchangeSuccess()
                    // The first object names the page and event, with id and label both chosen by
                    // isOrderAgain. The second carries course name and id from the fields and the
                    // credit argument as the amount.
                    ClientStatisticsManager.onEvent(context, JSONObject().apply {
                        put(Key.PAGE_NAME, Page.COURSE_DETAIL)
                        put(
                            Key.EVEBT_ID,
                            if (isOrderAgain) "重新报名课程" else "报名课程"
                        )
                        put(Key.EVEBT_LABEL, if (isOrderAgain) "重新报名课程" else "报名课程")
                    }, JSONObject().apply {
                        put(Key.COURSE_NAME, mCourseTitle)
                        put(Key.COURSE_ID, mCourseId)
                        put(Key.PAY_TYPE, "积分兑换")
                        put(Key.PAY_AMOUNT, credit)
                    })
                } else {
                    ToastUtil.showToast(context, bean.msg)
                }
            }, { e ->
                findViewById<ProgressBar>(R.id.view_loading).visibility = View.GONE
                // Network or parsing errors only hide the progress bar and print the trace,
                // leaving the dialog open with no message.
                e.printStackTrace()
            })
    }

    @SuppressLint("SetTextI18n")
    fun showDialog(
        courseId: String = "", // 课程ID
        credit: Float = 0f, // 积分
        courseTitle: String // 课程标题
    ) {
        // Failures from view lookup or show are printed rather than thrown to the caller.
        try {
            mCredit = credit
            mCourseId = courseId
            mCourseTitle = courseTitle
            if (isShowing) {
                return
            } else {
                // Credit is shown truncated by toInt, so 12.9f displays as 12.
                findViewById<TextView>(R.id.tv_credit).text =
                    "确定消耗 ${mCredit.toInt()} 学分"
                // The expiry date comes from the builder and is fixed for this dialog's lifetime.
                findViewById<TextView>(R.id.tv_expire_date).text = "课程有效期至 ${mBuilder.expireDate}"
                show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface CreditExchangeListener {
        fun onCreditExchangeSuccess()
    }

    /**
     * The only way to create the dialog, since its constructor is private; build uses
     * R.style.alert_dialog unless another style is given.
     */
    class Builder(val context: Context, val expireDate: String) {
        fun build(@StyleRes style: Int = R.style.alert_dialog): CreditExchangeDialog {
            return CreditExchangeDialog(this, style)
        }

    }

}
