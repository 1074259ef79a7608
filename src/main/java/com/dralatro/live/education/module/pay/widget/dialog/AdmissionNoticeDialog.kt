/*
 * Shows the notice a student sees after signing up for a course: a greeting with their name, the
 * course title, the next live lesson time in styled text, and a QR image when one is given.
 * showDialog fills in the text, starts an asynchronous fetch of the next punch (check-in) entry
 * and shows the dialog. When the fetch succeeds, the result is stored in bean and passed to a
 * nested PunchSignDialog, and the punch button is revealed if the entry has an id. Confirming in
 * that nested dialog calls back into onPunchSign, which sends the sign-up request using bean and
 * reports success or failure in further dialogs.
 */
package com.dralatro.live.education.module.pay.widget.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.dralatro.live.education.R
import com.dralatro.live.education.apis.ApiException
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.compatAppends
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.module.course.introduction.data.CourseInfoBean
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.punch.api.PunchApi
import com.dralatro.live.education.module.punch.data.NextPunchInfo
import com.dralatro.live.education.module.punch.data.PunchCourse
import com.dralatro.live.education.module.punch.data.PunchTime
import com.dralatro.live.education.module.punch.wedget.PunchSignDialog
import com.dralatro.live.education.module.punch.wedget.SignUpFailDialog
import com.dralatro.live.education.module.punch.wedget.SignUpSuccessDialog
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.RefreshUtil
import com.dralatro.live.education.util.formatString2IncludeWeek
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * The constructor is private, so instances come only from Builder.build, which also picks the
 * window style; the class registers itself as the nested sign dialog's listener.
 */
class AdmissionNoticeDialog private constructor(
        private val mBuilder: Builder,
        @StyleRes private val style: Int
) : Dialog(mBuilder.context, style),
        PunchSignDialog.PunchSIgnListener {

    /**
     * Stays null until initPunch gets a successful response; punch then falls back to an empty
     * clock-in id and the success dialog to an empty start time.
     */
    private var bean: NextPunchInfo? = null

    /**
     * Created once in init and reused for every show, so a later initPunch overwrites the info it
     * displays.
     */
    private var mPunchSignDialog: PunchSignDialog? = null

    /**
     * Holds only the latest sign-up request; punch replaces it, and the lifecycle observer
     * disposes it when the screen is destroyed.
     */
    private var mPunchDisposable: Disposable? = null

    class Builder(val context: Context) {

        /**
         * Calling build() without arguments uses R.style.alert_dialog.
         */
        fun build(@StyleRes style: Int = R.style.alert_dialog) = AdmissionNoticeDialog(this, style)
    }

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_admission_notice)
        setCancelable(true)
        // Back can close the dialog, but a tap outside it cannot.
        setCanceledOnTouchOutside(false)

        mPunchSignDialog = PunchSignDialog.Builder(context).build()
        mPunchSignDialog?.listener = this

        // A sign-up still under way when the screen is destroyed is dropped with it.
        (mBuilder.context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) mPunchDisposable?.dispose()
        })

        // The course button just closes the notice and starts nothing else.
        findViewById<Button>(R.id.btn_course).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_punch).setOnClickListener{
            // The nested dialog has punch info only after initPunch's response has arrived and
            // been handled.
            mPunchSignDialog?.show()
        }
    }

    /**
     * A null course returns before anything changes, so the profileNew flag is set only when the
     * dialog is really shown.
     */
    fun showDialog(bean: CourseInfoBean?, qrcode: String, nextLessonTime: String) {
        bean ?: return
        RefreshUtil.profileNew = true
        setNoticeInfo(bean, qrcode, nextLessonTime)
        show()
    }

    /**
     * Only credit is used; the clock-in id and uid for the request come from bean and Personal,
     * not from these arguments.
     */
    override fun onPunchSign(uid: String, cid: String, credit: Int, time: String) {
        punch(credit)
    }

    private fun setNoticeInfo(courseInfo: CourseInfoBean, qrcode: String, nextLessonTime: String) {
        // The request runs in the background while the text below is set at once, so the punch
        // button can appear after the dialog is already visible.
        initPunch(courseInfo.course_id)
        // 设置名字
        findViewById<TextView>(R.id.tv_name).text =
                SpannableStringBuilder().apply {
                    append(context.getString(R.string.dear))
                    // The name is padded with spaces and drawn black at 22 dp, between the two
                    // plain resource strings.
                    compatAppends(
                            " " + Personal.name + " ",
                            arrayOf<Any>(
                                    android.text.style.ForegroundColorSpan(
                                            ContextCompat.getColor(context, R.color.text_black)
                                    ),
                                    android.text.style.AbsoluteSizeSpan(22, true)
                            ),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    append(context.getString(R.string.student))
                }

        // 设置介绍内容
        findViewById<TextView>(R.id.tv_content).text =
                SpannableStringBuilder().apply {
                    // The lesson time is reformatted by formatString2IncludeWeek and drawn orange
                    // at 20 dp, between the two plain sentences.
                    append("恭喜你成功报名 ${courseInfo.course_title} 课程，最近一节课的直播时间是 ")
                    compatAppends(
                            formatString2IncludeWeek(nextLessonTime),
                            arrayOf<Any>(
                                    android.text.style.ForegroundColorSpan(
                                            ContextCompat.getColor(context, R.color.text_orange_3)
                                    ),
                                    android.text.style.AbsoluteSizeSpan(20, true)
                            ),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    append("，请准时出席报到。")
                }
        // An empty qrcode hides the image; otherwise Picasso loads that address into it.
        if (qrcode.isNotEmpty()) {
            findViewById<ImageView>(R.id.iv_code).visibility = View.VISIBLE
            Picasso.with(context)
                    .load(qrcode)
                    .into(findViewById<ImageView>(R.id.iv_code))
        } else {
            findViewById<ImageView>(R.id.iv_code).visibility = View.GONE
        }
    }

    /**
     * 初始化可打卡咨询
     */
    @SuppressLint("CheckResult")
    private fun initPunch(courseId: String? = "") {
        // A response whose code ApiUtils does not accept leaves bean, the button and the nested
        // dialog unchanged, and a stream error is only printed.
        PunchApi.server
                .getNextPunchInfo(courseId ?: "")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (ApiUtils.success(it.F_responseNo)) {
                                // This only ever shows the button; nothing in this method hides it
                                // when the id is empty.
                                if (it.F_data.punch.clock_in_id.isNotEmpty())
                                    findViewById<Button>(R.id.btn_punch).visibility = View.VISIBLE
                                bean = it
                                // Subject, name, id, description and start time come from the
                                // response; the other numeric fields of PunchCourse are set to -1.
                                mPunchSignDialog?.setPunchSignInfo(
                                        Personal.uid,
                                        PunchCourse(
                                                -1,
                                                -1,
                                                -1,
                                                -1,
                                                it.F_data.punch.subject,
                                                it.F_data.punch.clock_in_name,
                                                it.F_data.punch.clock_in_id,
                                                it.F_data.punch.clock_in_description,
                                                it.F_data.punch.start_time,
                                                -1L
                                        )
                                )
                            }
                        },
                        {
                            it.printStackTrace()
                        }
                )
    }

    /**
     * 打卡
     */
    @SuppressLint("CheckResult")
    private fun punch(credit: Int) {
        // Disposing the previous request first keeps only one sign-up running, and its doOnDispose
        // turns the button back on.
        mPunchDisposable?.dispose()
        mPunchDisposable = PunchApi.server
                .punchSignUp(bean?.F_data?.punch?.clock_in_id ?: "",  Personal.uid, credit)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { findViewById<Button>(R.id.btn_punch).isEnabled = false }
                .doOnDispose { findViewById<Button>(R.id.btn_punch).isEnabled = true }
                .concatData()
                .subscribe(
                {
                    // On success the button is hidden rather than enabled again, so the same
                    // course cannot be signed up twice from this dialog.
                    findViewById<Button>(R.id.btn_punch).visibility = View.GONE
                    SignUpSuccessDialog.Builder(context)
                            .build()
                            .showDialog(
                                    bean?.F_data?.punch?.start_time ?: "",
                                    credit
                            )

                    // The statistics event records the credit and the clock-in id used for the
                    // request.
                    ClientStatisticsManager.onEvent(context,
                            JSONObject().apply {
                                put(Key.PAGE_NAME, Page.COURSE_DETAIL)
                                put(Key.EVEBT_ID, "报名打卡")
                                put(Key.EVEBT_LABEL, "报名打卡")
                            },
                            JSONObject().apply {
                                put(Key.PUNCH_CREDIT, credit)
                                put(Key.PUNCH_COURSE_ID, bean?.F_data?.punch?.clock_in_id ?: "")
                            }
                    )

                },
                {
                    findViewById<Button>(R.id.btn_punch).isEnabled = true
                    // Only an ApiException opens the failure dialog with its code; any other error
                    // is just printed.
                    if (it is ApiException) {
                        SignUpFailDialog.Builder(
                                context,
                                it.code,
                                "操作失败，请稍后重试"
                        ).build().show()
                    }
                    it.printStackTrace()
                }
        )
    }
}
