/*
 * Shows the panel for signing up to the next lesson's punch activity, or for having already joined
 * it. After init stores the data and the listener, show makes the view visible and uses the status
 * code to pick a layout. VIEW_SIGN_UP offers the sign-up button with its tip.
 * VIEW_ONLY_NEXT_PUNCH_INFO hides both and writes a colored joined message with the punch time
 * split over three lines. Any other status only makes the view visible, and the button calls the
 * listener only when DelayClick allows.
 */
package com.dralatro.live.education.module.punch.wedget.live

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.dralatro.live.education.R
import com.dralatro.live.education.extension.appendX
import com.dralatro.live.education.module.punch.data.PunchInfoBean
import com.dralatro.live.education.util.DelayClick
import com.dralatro.live.education.util.RefreshUtil

class PunchNextLessonView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    interface PunchNextLessonListener {
        fun onPunchNextLesson()
    }

    private lateinit var data: PunchInfoBean
    private var listener: PunchNextLessonListener? = null

    /**
     * Needed before show with VIEW_ONLY_NEXT_PUNCH_INFO, which reads data.next_time. A null
     * listener makes the button do nothing.
     */
    fun init(data: PunchInfoBean, listener: PunchNextLessonListener?) {
        this.data = data
        this.listener = listener
    }

    init {
        View.inflate(context, R.layout.layout_punch_next_lesson_success, this)
        findViewById<Button>(R.id.btn_sign_up_next).setOnClickListener {
            if (DelayClick.canClickByTime(DelayClick.DELAY_500MS)) {
                listener?.onPunchNextLesson()
            }
        }
    }

    fun show(status: Int) {
        visibility = VISIBLE
        if (status == ViewStatus.VIEW_SIGN_UP) {
            onShowPunchNextButton()
        } else if (status == ViewStatus.VIEW_ONLY_NEXT_PUNCH_INFO) {
            onShowPunchNextInfo()
        }
    }

    fun hide() {
        visibility = GONE
    }

    private fun onShowPunchNextButton() {
        findViewById<Button>(R.id.btn_sign_up_next).apply {
            visibility = VISIBLE
        }

        findViewById<TextView>(R.id.tv_punch_tip).apply {
            visibility = VISIBLE
        }

        findViewById<TextView>(R.id.tv_punch_success_tip).apply {
            visibility = GONE
        }

    }

    /**
     * Any exception here, including one from a next_time with too few parts, is caught and only
     * printed. The view can then be visible with the flag already set but the success text
     * unchanged.
     */
    private fun onShowPunchNextInfo() {
        try {
            // 设置打卡成功，得学分标识
            RefreshUtil.punchBonus = true

            findViewById<Button>(R.id.btn_sign_up_next).apply {
                visibility = GONE
            }

            findViewById<TextView>(R.id.tv_punch_tip).apply {
                visibility = GONE
            }

            findViewById<TextView>(R.id.tv_punch_success_tip).apply {
                visibility = VISIBLE

                // next_time is split on two spaces and only parts 0 to 2 are used. For example, "a
                // b  c" gives three lines, while a value with a single separator throws at
                // split[2] before text is assigned.
                val split = data.next_time.split("  ")

                // Each appendX call adds a segment with its own color span. The heading gets one
                // color and the label and time lines share another.
                text = SpannableStringBuilder().apply {
                    appendX("已参加下个课时打卡活动，记得按时来打卡哦～", ForegroundColorSpan(Color.parseColor("#1383f6")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    append("\n\n")
                    appendX("打卡时间：", ForegroundColorSpan(Color.parseColor("#6A6A6A")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    append("\n")
                    appendX(split[0], ForegroundColorSpan(Color.parseColor("#6A6A6A")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    append("\n")
                    appendX(split[1], ForegroundColorSpan(Color.parseColor("#6A6A6A")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    append("\n")
                    appendX(split[2], ForegroundColorSpan(Color.parseColor("#6A6A6A")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
