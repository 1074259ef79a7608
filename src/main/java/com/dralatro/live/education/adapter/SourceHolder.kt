/*
 * Fills one course row of a RecyclerView from a CourseBean. bind sets the title, time range,
 * progress, the live or next-lesson state, subject, teacher name and avatar, then enables or dims
 * the whole row. Because holders are recycled, most views are set in both branches so an earlier
 * row's state does not remain. Taps on the live button pass F_live_lesson to the callback stored
 * by setListener.
 */
package com.dralatro.live.education.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Subjects
import com.dralatro.live.education.data.CourseBean
import com.dralatro.live.education.extension.appendX2
import com.dralatro.live.education.util.CircleImageTransform
import com.dralatro.live.education.util.formatString2IncludeWeek
import com.dralatro.live.education.util.getDate
import com.dralatro.live.education.util.resetOnClickAnimation
import com.dralatro.live.education.util.setOnclickAnimation
import com.squareup.picasso.Picasso

class SourceHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Stays null until setListener is called, and a live tap then does nothing.
     */
    private var liveListener: ((liveLessonId: String) -> Unit)? = null

    fun reset() {
        itemView.resetOnClickAnimation()
    }

    fun bind(context: Context, data: CourseBean) {
        //课程标题
        val title = itemView.findViewById<TextView>(R.id.title)
        // Full-width brackets and parentheses become ASCII ones, with spaces around the square
        // brackets; a null title leaves the text null.
        title.text = data.F_title
            ?.replace("【", "[ ")
            ?.replace("】", " ] ")
            ?.replace("（", "(")
            ?.replace("）", ")")
        //课程时间
        val description = itemView.findViewById<TextView>(R.id.description)
        // Reads as start-end, two spaces, then F_interval; both times must be non-null or this
        // throws.
        var time: String = getDate(data.F_start_time!!) + "-"
        time += getDate(data.F_end_time!!)
        time += "  "
        time += data.F_interval
        description.text = time
        //课程进度
        val nextLessonDate = data.F_next_lesson_date
        val progressView = itemView.findViewById<TextView>(R.id.progress_text)
        // With a next lesson date, the progress shows order over total, for example 3 /12, with
        // the order at 16dp in blue and the total at 12dp; without one, only the total lesson
        // count is shown.
        if (nextLessonDate != null) {
            var builder = SpannableStringBuilder()
            builder.append("课程进度：")
            builder.appendX2(
                data.F_next_lesson_order.toString(), AbsoluteSizeSpan(16, true),
                ForegroundColorSpan(Color.parseColor("#3395ff")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.append(" /")
            builder.appendX2(
                data.F_lesson_num.toString(), AbsoluteSizeSpan(12, true),
                ForegroundColorSpan(Color.parseColor("#474747")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            progressView.text = builder
        } else {
            progressView.text = "共" + data.F_lesson_num + "讲"
        }
        //下节课信息、直播信息
        if (data.F_live_status == 0) {
            //当前非直播时间，直播按钮隐藏，下节直播课时显示
            val goLive = itemView.findViewById<ImageView>(R.id.go_live)
            // Only status 0 counts as not live, so any other value shows the animated live button.
            goLive.visibility = View.GONE
            (goLive.drawable as AnimationDrawable).stop()
            val nextCourse = itemView.findViewById<TextView>(R.id.next_course)
            val nextTime = itemView.findViewById<TextView>(R.id.next_time)
            // The label is INVISIBLE, keeping its space, while the time is GONE and collapses.
            if (!TextUtils.isEmpty(data.F_next_lesson_date)) {
                nextCourse.visibility = View.VISIBLE
                nextTime.visibility = View.VISIBLE
                nextTime.text = formatString2IncludeWeek(data.F_next_lesson_date!!)
            } else {
                nextCourse.visibility = View.INVISIBLE
                nextTime.visibility = View.GONE
            }
        } else {
            //当前为直播时间
            val goLive = itemView.findViewById<ImageView>(R.id.go_live)
            goLive.visibility = View.VISIBLE
            (goLive.drawable as? AnimationDrawable)?.start()
            val nextCourse = itemView.findViewById<TextView>(R.id.next_course)
            nextCourse.visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.next_time).visibility = View.GONE
            // Re-registered on each live bind so the tap uses this row's data; a null
            // F_live_lesson ignores the tap.
            goLive.setOnClickListener {
                data.F_live_lesson?.let {
                    liveListener?.invoke(it)
                }
            }
        }
        //编辑学科
        val tvSubject = itemView.findViewById<TextView>(R.id.tv_subject)
        tvSubject.text = Subjects.fromRaw(data.F_subject).toString()
        //编辑老师姓名
        val tvTeacherName = itemView.findViewById<TextView>(R.id.tv_teacher_name)
        // Two lines: a small gray caption, then the teacher name at 14dp in black; F_teacher_info
        // must be non-null.
        var builder = SpannableStringBuilder()
        builder.appendX2(
            "主讲\n", AbsoluteSizeSpan(12, true),
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_text_gray)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.appendX2(
            data.F_teacher_info!!.f_name, AbsoluteSizeSpan(14, true),
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_black)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvTeacherName.text = builder
        //设置老师头像
        if (!data.F_teacher_info!!.f_avatar.isNullOrEmpty()) {
            itemView.findViewById<ImageView>(R.id.iv_teacher_avatar)
                .let {
                    // The default avatar shows while loading, and the loaded image passes through
                    // CircleImageTransform.
                    val picasso = Picasso.with(it.context)
                    val creator = picasso.load(data.F_teacher_info!!.f_avatar)
                        .placeholder(R.drawable.ic_default_avatar)
                        .transform(CircleImageTransform)
                    creator.into(itemView.findViewById<ImageView>(R.id.iv_teacher_avatar))
                }
        } else {
            val avatar = itemView.findViewById<ImageView>(R.id.iv_teacher_avatar)
            // Cancelling first stops a slower load from a recycled row replacing the default
            // image.
            Picasso.with(avatar.context).cancelRequest(avatar)
            avatar.setImageResource(R.drawable.ic_default_avatar)
        }
        // Only F_is_outdated equal to 1 marks the course expired.
        setExpired(data.F_is_outdated != 1)
    }

    /**
     * Expired rows are unclickable, disabled and at half opacity, and only valid rows get the
     * click animation.
     */
    private fun setExpired(valid: Boolean) {
        itemView.isClickable = valid
        itemView.isEnabled = valid
        itemView.alpha = if (valid) 1f else 0.5f
        if (valid) {
            itemView.setOnclickAnimation()
        }
    }

    /**
     * Replaces any earlier callback.
     */
    fun setListener(listener: (liveLessonId: String) -> Unit) {
        this.liveListener = listener
    }

}
