/*
 * Binds each PunchCourse in list to an inflated course card: text fields, subject badge, joined
 * count and credit pool, time left until end_time and the sign-up button. The time left is
 * computed once per bind from System.currentTimeMillis and does not tick; it only changes when the
 * row is bound again. Tapping the button, throttled by DelayClick, passes Personal.uid and the
 * bound course to listener. Whoever changes list must also notify the adapter, because nothing
 * here does.
 */
package com.dralatro.live.education.module.punch.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.config.decorateSubjectTextView
import com.dralatro.live.education.extension.appendX
import com.dralatro.live.education.module.punch.data.PunchCourse
import com.dralatro.live.education.util.DelayClick
import com.dralatro.live.education.util.setOnclickAnimation

class PunchCourseAdapter(val context: Context) : RecyclerView.Adapter<PunchCourseAdapter.CourseHolder>() {

    /**
     * Nullable, so taps are silently dropped until a listener is set.
     */
    var listener: PinchCourseListener? = null

    /**
     * Read directly by getItemCount and onBindViewHolder, so it must not change without a matching
     * notify call.
     */
    var list = arrayListOf<PunchCourse>()

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        val course = list[position]

        holder.apply {
            // 课程名
            tv_course.text = "课 程：${course.clock_in_description}"
            // 班级名
            tv_class.text = course.clock_in_name
            // 打卡时间
            tv_punch_time.text = "打卡时间：${course.start_time}"
            // 科目
            decorateSubjectTextView(context, tv_subject, course.subject)
            // 参与人数和学分池
            setPeopleAndCredit(this, course.num_joined, course.score_total)
            // 倒计时
            val countdown = ((course.end_time - System.currentTimeMillis()) / 1000).toInt()
            // end_time is compared with System.currentTimeMillis, so it is in epoch milliseconds;
            // dividing by 1000 gives seconds. For example, an end_time 90,061,000 ms ahead gives
            // 90061. A past deadline is clamped to 0, which shows the tip and never negative
            // digits.
            setCountdowm(this, if (countdown <= 0) 0 else countdown)

            setPunchButton(this, course)
        }
    }

    /**
     * 参加按钮：根据参加状态和截止时间设置文字与可用状态
     */
    private fun setPunchButton(holder: CourseHolder, bean: PunchCourse) {

        with(holder.btn_sign_up) {
            // is_joined 0 enables sign-up and 1 disables it; any other value keeps the text and
            // enabled state the recycled view had before. The deadline check after this runs last,
            // so a passed end_time overrides both cases.
            when (bean.is_joined) {
                0 -> {
                    text = "立即参加"
                    isEnabled = true
                }
                1 -> {
                    text = "已参加"
                    isEnabled = false
                }
            }
            val countdown= (bean.end_time - System.currentTimeMillis()) / 1000
            if (countdown <= 0) {
                text = "已截止"
                isEnabled = false
            }
            setOnclickAnimation()
            // The listener is replaced on every bind, so the lambda always captures the course
            // bound now, not one from an earlier recycled position.
            setOnClickListener {
                // 防连击
                if (DelayClick.canClickByTime(DelayClick.DELAY_400MS)) {
                    listener?.onPunchSignUp(Personal.uid, bean)
                }
            }
        }
    }

    /**
     * Expects seconds, never negative. 0 swaps the title to a string resource and hides the digits
     * with INVISIBLE, which keeps their layout space.
     */
    private fun setCountdowm(holder: CourseHolder, countdowm: Int) {
        try {
            if (countdowm <= 0) {
                holder.tv_countdown_title.setText(R.string.come_live_room_punch_tip)
                holder.tv_countdown.visibility = View.INVISIBLE
            } else {
                // 90061 s splits into 1 day (86400), 1 hour (3600), 1 minute and 1 second, shown
                // as "01 天 01 时 01 分 01 秒".
                val day = countdowm / 60 / 60 / 24
                val hour = countdowm / 60 / 60 % 24
                val minute = countdowm / 60 % 60
                val second = countdowm % 60

                holder.tv_countdown.apply {
                    visibility = View.VISIBLE
                    text = SpannableStringBuilder().apply {
                        // Each number is padded to at least two digits and sized at 23 dip, since
                        // the second AbsoluteSizeSpan argument is true; 100 or more days shows
                        // three digits.
                        appendX((if (day >= 10) day.toString() else "0$day"), AbsoluteSizeSpan(23, true), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        append(" 天 ")
                        appendX(if (hour >= 10) hour.toString() else "0$hour", AbsoluteSizeSpan(23, true), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        append(" 时 ")
                        appendX(if (minute >= 10) minute.toString() else "0$minute", AbsoluteSizeSpan(23, true), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        append(" 分 ")
                        appendX(if (second >= 10) second.toString() else "0$second", AbsoluteSizeSpan(23, true), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        append(" 秒 ")
                    }
                }
            }

        } catch (e: Exception) {
            // The exception is printed and swallowed, so the row keeps whatever countdown text it
            // had.
            e.printStackTrace()
        }
    }

    /**
     * 设置打卡人数和学分池
     */
    private fun setPeopleAndCredit(holder: CourseHolder, people: Int = 0, credit: Int = 0) {

        holder.tv_join_num.text = SpannableStringBuilder().apply {
            append("已参与：")
            appendX(people.toString(), ForegroundColorSpan(Color.parseColor("#FF9000")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(" 人")
        }

        holder.tv_join_credit.text = SpannableStringBuilder().apply {
            append("学分池：")
            appendX(credit.toString(), ForegroundColorSpan(Color.parseColor("#FF9000")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(" 学分")
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // for layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_punch_course, parent, false)
        return CourseHolder(view)
    }

    /**
     * Looks up every view once when the holder is created, so binding never calls findViewById.
     */
    inner class CourseHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tv_course = view.findViewById<TextView>(R.id.tv_course)
        val tv_subject = view.findViewById<TextView>(R.id.tv_subject)
        val tv_punch_time = view.findViewById<TextView>(R.id.tv_punch_time)
        val tv_class = view.findViewById<TextView>(R.id.tv_class)
        val tv_join_num = view.findViewById<TextView>(R.id.tv_join_num)
        val tv_join_credit = view.findViewById<TextView>(R.id.tv_join_credit)
        val tv_countdown = view.findViewById<TextView>(R.id.tv_countdown)
        val btn_sign_up = view.findViewById<Button>(R.id.btn_sign_up)
        val tv_countdown_title = view.findViewById<TextView>(R.id.tv_countdown_title)
    }

    interface PinchCourseListener {

        fun onPunchSignUp(uid: String, bean: PunchCourse)
    }
}
