/*
 * Collects a credit choice for punching in on a course, and on submit hands it to a listener with
 * the user id, course id and start time. Callers build it through Builder, call setPunchSignInfo
 * before showing so those fields are filled, and set listener; otherwise submit passes empty
 * strings. The radio group listener keeps mRadioCredit in step with the checked option, and submit
 * reads whatever value it holds at that moment.
 */
package com.dralatro.live.education.module.punch.wedget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.StyleRes

import com.dralatro.live.education.R
import com.dralatro.live.education.config.decorateSubjectTextView
import com.dralatro.live.education.module.punch.data.PunchCourse

class PunchSignDialog private constructor(private val builder: Builder, @StyleRes private val style: Int) :
    Dialog(builder.context, style) {

    var listener: PunchSIgnListener? = null

    /**
     * Starts at 10 to match radio_10, which init checks before the group listener is attached, so
     * no change event sets this value for the default choice.
     */
    private var mRadioCredit: Int = 10
    private var mUid = ""
    private var mCid = ""
    private var mTime = ""

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_punch_sign)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // The dialog is dismissed before the listener is notified; with a null listener,
            // submit only closes the dialog.
            dismiss()
            listener?.onPunchSign(mUid, mCid, mRadioCredit, mTime)
        }
        val radio10 = findViewById<RadioButton>(R.id.radio_10)
        radio10.isChecked = true
        val group = findViewById<RadioGroup>(R.id.rg_credit)
        // The credit value of each option is stored in its tag
        group.setOnCheckedChangeListener { radioGroup, _ ->
            val checkId = radioGroup.checkedRadioButtonId
            val checkBtn = group.findViewById<RadioButton>(checkId)
            // The tag text must parse as an Int, or toInt throws inside the click handler.
            mRadioCredit = checkBtn.tag.toString().toInt()
        }
    }

    @SuppressLint("SetTextI18n")
    fun setPunchSignInfo(uid: String, bean: PunchCourse) {
        mUid = uid
        mCid = bean.clock_in_id
        mTime = bean.start_time
        val context = context
        decorateSubjectTextView(context, findViewById(R.id.tv_subject), bean.subject)
        findViewById<TextView>(R.id.tv_lesson_name).text = bean.clock_in_name
        findViewById<TextView>(R.id.tv_course_name).text = "课程：${bean.clock_in_description}"
        findViewById<TextView>(R.id.tv_lesson_time).text = "打卡时间：${bean.start_time}"
    }

    class Builder(val context: Context) {
        fun build(@StyleRes style: Int = R.style.alert_dialog): PunchSignDialog = PunchSignDialog(this, style)
    }

    interface PunchSIgnListener {
        fun onPunchSign(uid: String, cid: String, credit: Int, time: String)
    }
}
