/*
 * Shows a sign-in prompt that posts the user's sign-in through SignApis when the attend button is
 * tapped. setAttendRewordInfo shows the coming reward and restores the pre-sign views. attend
 * sends the request and uses the progress bar as an in-flight flag. A successful response goes to
 * showAttendSuccess, which notifies the Builder's listener, shows the reward badge, adds the
 * reward to Personal.credit, closes the dialog and logs a statistics event.
 */
package com.dralatro.live.education.module.attendance.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat

import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.attendance.api.SignApis
import com.dralatro.live.education.module.attendance.data.StudentSignBean
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.widget.OpenRadioPremissionDialog
import com.dralatro.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * Only Builder.build creates instances, and mBuilder supplies the context for toasts and the
 * success listener.
 */
class AttendanceDialog private constructor(private val mBuilder: Builder, @StyleRes val style: Int) :
    Dialog(mBuilder.context, style) {

    /**
     * The layout is set here, so views found later by id already exist. The dialog closes on back
     * press, on an outside touch or from the close button.
     */
    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_sign_tip)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        findViewById<TextView>(R.id.btn_sign_tip_close).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btn_attend).setOnClickListener { attend() }
    }

    @SuppressLint("CheckResult")
    private fun attend() {
        // The loading bar acts as the in-flight flag. doOnSubscribe shows it as soon as subscribe
        // is called from the click, before the request leaves, so a second tap returns here. Both
        // result branches hide it again.
        if (findViewById<ProgressBar>(R.id.view_attend_loading).visibility == View.VISIBLE) { // 正在请求
            return
        }
        // The request runs on the io scheduler, and results return on the main thread, where the
        // views change.
        SignApis.server.signStudent(Personal.uid)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { findViewById<ProgressBar>(R.id.view_attend_loading).visibility = View.VISIBLE }
            .subscribe({
                findViewById<ProgressBar>(R.id.view_attend_loading).visibility = View.GONE
                if (ApiUtils.success(it.F_responseNo)) {
                    // Only is_sign false together with beyond_max_score 1 counts as a limit
                    // failure. Any other successful response, even with is_sign false, takes the
                    // success path.
                    if (!it.is_sign && it.beyond_max_score == 1) {
                        ToastUtil.showToast(mBuilder.context, "签到失败，今日累积获得学分已达上限")
                        //学分已达上限
                    } else {
                        showAttendSuccess(it)
                    }
                } else {
                    ToastUtil.showToast(mBuilder.context, it.F_responseMsg)
                }
            }, {
                // Errors are logged and a failure toast is shown.
                findViewById<ProgressBar>(R.id.view_attend_loading).visibility = View.GONE
                it.printStackTrace()
                ToastUtil.showToast(mBuilder.context, "签到失败")
            })
    }

    private fun showAttendSuccess(bean: StudentSignBean) {
        // The listener is told of the sign-in before any view changes or the dialog closes.
        mBuilder.listener?.onAttendSuccess(bean)
        findViewById<Button>(R.id.btn_attend).visibility = View.GONE
        findViewById<LinearLayout>(R.id.sign_reward_tip_ll).visibility = View.GONE
        findViewById<ImageView>(R.id.reward_today_tip_badge).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.reward_tip_today).visibility = View.VISIBLE
        // A null credit counts as 0. For example, credit 10 with reward_today 6 becomes 16. A
        // reward other than 2, 6 or 7 leaves both the credit and the layout's image unchanged.
        val credit = Personal.credit.value ?: 0
        findViewById<ImageView>(R.id.reward_tip_today).apply {
            when (bean.reward_today) {
                2 -> {
                    setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_reward2_badge
                        )
                    )
                    Personal.credit.value = credit + 2
                }
                6 -> {
                    setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_reward6_badge
                        )
                    )
                    Personal.credit.value = credit + 6
                }
                7 -> {
                    setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_reward7_badge
                        )
                    )
                    Personal.credit.value = credit + 7
                }
                else -> {

                }
            }
        }
        // At the daily limit the dialog closes at once, and the limit notice opens 500 ms later on
        // this thread's looper.
        if (bean.beyond_max_score == 1) {
            cancel()
            Handler().postDelayed({
                OpenRadioPremissionDialog.Builder(context).build().showAddScoreMax()
            }, 500)
        } else {
            findViewById<ImageView>(R.id.reward_today_tip_badge).apply {
                (drawable as? AnimationDrawable)?.run {
                    start()
                    // Here cancel() resolves to the dialog's cancel, so the dialog closes 4100 ms
                    // after the animation starts. If the badge is not an AnimationDrawable, the
                    // dialog stays open.
                    postDelayed({ cancel() }, 4100L)
                }
            }
        }

        // The event is sent in both branches, even after the dialog is cancelled, and it reports
        // the response's credit and experience.
        ClientStatisticsManager.onEvent(
            context,
            JSONObject().apply {
                put(Key.PAGE_NAME, Page.ATTEND_DIALOG)
                put(Key.EVEBT_ID, "签到")
                put(Key.EVEBT_LABEL, "签到")
            },
            JSONObject().apply {
                put(Key.RECEIVE_CREDIT, bean.reward_today)
                put(Key.RECEIVE_EXP, bean.add_experience)
            }
        )
    }

    class Builder(
        val context: Context,
        var listener: AttendDialogListener? = null
    ) {
        fun build(@StyleRes style: Int = R.style.alert_dialog): AttendanceDialog {
            return AttendanceDialog(this, style)
        }

    }

    interface AttendDialogListener {
        fun onAttendSuccess(bean: StudentSignBean)
    }

    /**
     * Shows the reward for day + 1. For example, day 0 gives 1 and shows +2, while day 2 gives 3
     * and shows an unknown reward. A day + 1 outside 1 to 7 keeps the previous image and texts.
     */
    fun setAttendRewordInfo(day: Int) {
        when (day + 1) {
            1, 2, 4, 5, 6 -> {
                findViewById<ImageView>(R.id.reward_today_tip_img).setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.sign_reward_2)
                )
                findViewById<TextView>(R.id.reward_today_tip_tv).text = "学分 +2"
                findViewById<TextView>(R.id.tv_experience).text = "经验 +2"
            }
            3, 7 -> {
                findViewById<ImageView>(R.id.reward_today_tip_img).setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.sign_reward_0)
                )
                findViewById<TextView>(R.id.reward_today_tip_tv).text = "学分 +？"
                findViewById<TextView>(R.id.tv_experience).text = "经验 +？"
            }
        }
        // These lines undo the visibility changes made by showAttendSuccess.
        findViewById<Button>(R.id.btn_attend).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.sign_reward_tip_ll).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.reward_today_tip_badge).visibility = View.GONE
        findViewById<ImageView>(R.id.reward_tip_today).visibility = View.GONE
    }
}
