/*
 * Binds one ClassScheduleLesson into a schedule row, where even positions show the left view and
 * odd positions show the end view. bind first sets the period label and the position-based
 * decorations, then stops early for patch lessons. Otherwise it fills in the time and subject,
 * rebuilds one button per option and installs the click handlers. Every tap goes through the weak
 * listener field, so nothing fires until a caller assigns it. The shared companion formatters turn
 * full timestamps into an hours-minutes range.
 */
package com.dralatro.live.education.module.course.schedule.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Subjects
import com.dralatro.live.education.config.getColorForSubject
import com.dralatro.live.education.data.ClassScheduleLesson
import com.dralatro.live.education.data.ClassScheduleLessonOption
import com.dralatro.live.education.data.ClassScheduleLessonOptionType
import com.dralatro.live.education.module.punch.data.PunchStatus
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.util.isFastDoubleClick
import com.dralatro.live.education.util.setOnclickAnimation
import com.dralatro.utils.ToastUtil

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat

/**
 * Views are looked up once, here, and reused each time a recycled holder is rebound, so bind has
 * to reset every view whose state depends on the lesson.
 */
class ClassScheduleLesson2ViewHolder(context: Context, parent: ViewGroup?) : BaseScheduleLessonHolder(context, parent, R.layout.item_class_schedule_lesson3) {

    private val lessonTime: TextView = itemView.findViewById(R.id.tv_lesson_time)
    private val subjectText: TextView = itemView.findViewById(R.id.tv_subject)
    private val livingBtn: ImageView = itemView.findViewById(R.id.btn_living)
    private val llLiving: LinearLayout = itemView.findViewById(R.id.ll_living)
    private val optionsLayout: LinearLayout = itemView.findViewById(R.id.cl_options)

    private val left = itemView.findViewById<View>(R.id.tv_left)
    private val time = itemView.findViewById<TextView>(R.id.tv_time)
    private val end = itemView.findViewById<View>(R.id.tv_end)
    private val top = itemView.findViewById<View>(R.id.tv_top)

    private val group = itemView.findViewById<View>(R.id.lessonLayout)
    private val empty = itemView.findViewById<View>(R.id.emptyLesson)

    /**
     * Held weakly so the holder does not keep the listener alive; once the referent is collected,
     * taps silently do nothing.
     */
    var listener: WeakReference<OnClassScheduleLessonVieHolderListener>? = null

    /**
     * Delegates to bind; taps are reported through the listener field, not through the listener
     * argument.
     */
    override fun bindData(isRecommand: Boolean, lesson: ClassScheduleLesson, punchStatus: PunchStatus?, position: Int, listener: ClassScheduleListener?) {
        bind(isRecommand, lesson, punchStatus, position)
    }

    @SuppressLint("SetTextI18n")
    fun bind(isRecommand: Boolean, lesson: ClassScheduleLesson, punchStatus: PunchStatus?, position: Int) {
        // A clockFormat of 1 or 2 shows a period label. Otherwise even positions hide the label
        // with INVISIBLE, keeping its space, and odd positions use GONE: position 4 keeps the
        // space, position 5 drops it.
        when {
            lesson.clockFormat == 1 -> {
                time.text = "上午"
                time.visibility = View.VISIBLE
            }
            lesson.clockFormat == 2 -> {
                time.text = "下午"
                time.visibility = View.VISIBLE
            }
            lesson.position % 2 == 0 -> {
                time.visibility = View.INVISIBLE
            }
            else -> {
                time.visibility = View.GONE
            }
        }

        // Only the first pair of positions, 0 and 1, shows the top view.
        if (lesson.position == 0 || lesson.position == 1) {
            top.visibility = View.VISIBLE
        } else {
            top.visibility = View.GONE
        }

        when {
            // A negative odd position gives -1 from %, so neither branch runs and left and end
            // keep their previous visibility.
            lesson.position % 2 == 0 -> {
                left.visibility = View.VISIBLE
                end.visibility = View.GONE
            }
            lesson.position % 2 == 1 -> {
                left.visibility = View.GONE
                end.visibility = View.VISIBLE
            }
        }

        // Patch lessons hide the content, clear the row click listener and return early. Options,
        // the other click listeners and the live indicator stay as the recycled holder last left them.
        if (lesson.patch) {
            group.visibility = View.GONE
            itemView.setOnClickListener(null)
            return
        } else {
            group.visibility = View.VISIBLE
        }

        // The subject colour set on the next line is replaced below, because both liveStatus
        // branches set lessonTime's colour again.
        lessonTime.text = timeFormat(lesson.liveStart, lesson.liveEnd)
        lessonTime.setTextColor(getColorForSubject(Subjects.fromRaw(lesson.subject)))
        subjectText.text = lesson.subjectName
        // liveStatus 1 selects the subject0 colour for both texts; any other status uses subject1
        // and time1.
        if (lesson.liveStatus == 1) {
            subjectText.setTextColor(context.resources.getColor(R.color.subject0))
            lessonTime.setTextColor(context.resources.getColor(R.color.subject0))
        } else {
            subjectText.setTextColor(context.resources.getColor(R.color.subject1))
            lessonTime.setTextColor(context.resources.getColor(R.color.time1))
        }

        // Clears the buttons left from the previous lesson bound to this recycled holder.
        optionsLayout.removeAllViews()
        var optionReplay: ClassScheduleLessonOption? = null
        val optionViews = mutableListOf<Button>()
        for (option in lesson.getOptions2(context)) {
            // The replay option is not offered while the lesson is live
            if (lesson.liveStatus == 1 && option.bg == 259) {
                continue
            }
            val button = Button(context, null, 0, R.style.CompatButton)
            button.setTextSize(16f)
            button.setGravity(Gravity.CENTER)
            button.id = View.generateViewId()
            // A null bg keeps the CompatButton style background. Unknown codes fall back to
            // course_tip_final_report.
            option.bg?.let { bg ->
                button.setBackgroundResource(when (bg) {
                    256 -> R.drawable.ic_homeworkk
                    258 -> R.drawable.ic_reportt
                    257 -> R.drawable.ic_handoutt
                    // Records the option with code 259 for the row click. If several options have
                    // code 259, the last one wins.
                    259 -> {optionReplay = option; R.drawable.ic_replayy}
                    else -> R.drawable.course_tip_final_report
                })
            }
            option.textColor?.let { textColor ->
                button.setTextColor(textColor)
            }

            // Each listener captures its own option, so a tap reports the option that produced
            // that button.
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (isFastDoubleClick()) {
                        return
                    }
                    listener?.get()?.onOptionButtonClicked(lesson, option)
                }

            })
            button.setOnclickAnimation(true)

            optionViews += button
        }
        if (optionViews.size > 0) {
            for (button in optionViews) {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Sizes are converted from dp with the application density. At density 3.0 this
                // gives 12 px margins, 18/12 px padding and a 108 px square button.
                params.marginStart = (EducationApplication.density * 4F).toInt()
                params.marginEnd = (EducationApplication.density * 4F).toInt()
                button.setPadding((EducationApplication.density * 6).toInt(), (EducationApplication.density * 4).toInt(),
                        (EducationApplication.density * 6).toInt(), (EducationApplication.density * 4).toInt())
                button.setSingleLine(true)
                button.maxLines = 1
                button.ellipsize = TextUtils.TruncateAt.END
                params.width = (EducationApplication.density * 36F).toInt();
                params.height = (EducationApplication.density * 36F).toInt()
                button.layoutParams = params
                optionsLayout.addView(button)
            }
            optionsLayout.visibility = View.VISIBLE
        } else {
            optionsLayout.visibility = View.GONE
        }
        // Row taps use this priority: a live lesson calls onClicked; otherwise a replay option is
        // forwarded as an option click; otherwise a toast is shown. Fast double clicks are dropped
        // first.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isFastDoubleClick()) {
                    return
                }
                if (lesson.liveStatus == 1) {
                    listener?.get()?.onClicked(lesson)
                } else if (optionViews.size > 0 && optionReplay != null) {
                    listener?.get()?.onOptionButtonClicked(lesson, optionReplay!!)
                } else {
                    ToastUtil.showToast(context, "直播还未开始,请耐心等待")
                }
            }
        })
        llLiving.setOnclickAnimation();
        // The safe cast means a non-animated drawable is left as it is; the animation runs only
        // while the live view is shown.
        if(lesson.liveStatus == 1) {
            llLiving.visibility = View.VISIBLE
            (livingBtn.drawable as? AnimationDrawable)?.start();
        } else {
            llLiving.visibility = View.GONE
            (livingBtn.drawable as? AnimationDrawable)?.stop();
        }

        // Reports the live view tap as a synthetic option of type LIVING with id -1.
        llLiving.setOnClickListener {
            listener?.get()?.onOptionButtonClicked(lesson, ClassScheduleLessonOption(-1, "", ClassScheduleLessonOptionType.LIVING))
        }
        // Runs last, so in recommended mode a status label for liveStatus 0, 1 or other replaces
        // subjectName.
        if (isRecommand) {
            if (lesson.liveStatus == 0) {
                subjectText.text = "待直播"
            } else if (lesson.liveStatus == 1) {
                subjectText.text = "直播中"
            } else {
                subjectText.text = "直播完"
            }
        }
    }

    /**
     * Needs a start value to produce anything. "… 09:30:00" with "… 10:15:00" gives "09:30-10:15",
     * start alone gives "09:30", and an empty start gives "" even when an end is set. Text not
     * matching timeSdf makes parse throw ParseException, which is not caught here.
     */
    private fun timeFormat(liveStart: String, liveEnd: String): String {
        var result = ""
        if(!TextUtils.isEmpty(liveStart)) {
            val startDate = timeSdf.parse(liveStart)
            result = sdf.format(startDate)
            if(!TextUtils.isEmpty(liveEnd)) {
                val endDate = timeSdf.parse(liveEnd)
                result = "$result-${sdf.format(endDate)}"
            }
        }
        return result
    }

    /**
     * Callbacks that this holder reaches through its weak listener field.
     */
    interface OnClassScheduleLessonVieHolderListener {
        fun onClicked(lesson: ClassScheduleLesson)
        fun onOptionButtonClicked(lesson: ClassScheduleLesson, option: ClassScheduleLessonOption)
        fun onPunchSignClicked(lesson: ClassScheduleLesson, punchStatus: PunchStatus?)
    }

    /**
     * Shared by all holders: timeSdf parses "yyyy-MM-dd HH:mm:ss" text, and sdf renders it as
     * hours:minutes in Helper.currentLocale.
     */
    companion object {
        private val timeSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Helper.currentLocale)
        private val sdf = SimpleDateFormat("HH:mm", Helper.currentLocale)
        private val mdw = SimpleDateFormat("MM月dd日 E", Helper.currentLocale)
    }
}
