/*
 * Shows one day-of-month cell with a course marker and flips in new content through a 3D number
 * animation. setCalendar stores the date, selected date and listener, then starts the animation,
 * whose interpolatedTime callback swaps the text, colors and selection once past the midpoint
 * while fading the text out and back in. A click reports the stored Calendar to the listener and
 * marks the cell selected; reset clears that selection.
 */
package com.dralatro.live.education.module.course.schedule.wedget.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.R
import com.dralatro.live.education.util.CalendarDate
import com.dralatro.live.education.util.isSameCalendar
import com.dralatro.live.education.util.isToday
import com.dralatro.live.education.widget.Rotate3DNumberAnimation

import kotlinx.android.synthetic.main.layout_calendar_day.view.*

import java.util.Calendar

class CalendarDayView : ConstraintLayout,
    Rotate3DNumberAnimation.InterpolatedTimeListener {

    interface CalendarDayListener {
        fun onClickCalendarDay(calendar: Calendar)
    }

    private var mListener: CalendarDayListener? = null

    private var mSelectedCalendar: CalendarDate? = null
    private var mCalendar: Calendar = Calendar.getInstance()
    private var mDayText: String = ""

    /**
     * Gates the one-time content swap in interpolatedTime; true after construction and after each
     * setCalendar, cleared once the swap has run.
     */
    private var enableRefresh = false

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_calendar_day, this)
        tv_calendar_day.setOnClickListener {
            mListener?.onClickCalendarDay(mCalendar)
            tv_calendar_day.isSelected = true
            tv_calendar_day.setBackgroundResource(R.drawable.bg_calendar_day)
            view_had_course.isSelected = true
        }
        enableRefresh = true
    }

    fun setCalendar(
        calendar: Calendar,
        selectedCalendar: CalendarDate? = null,
        haveCourse: Boolean = false,
        listener: CalendarDayListener? = null
    ) {
        mListener = listener
        mCalendar = calendar
        mSelectedCalendar = selectedCalendar
        // Computed now but shown only at the animation's midpoint; DAY_OF_MONTH 5 gives "5".
        mDayText = "${mCalendar[Calendar.DAY_OF_MONTH]}"
        enableRefresh = true

        val rotation =
            Rotate3DNumberAnimation(tv_calendar_day.width / 2f,
                tv_calendar_day.height / 2f,
                true)
        rotation.interpolatedTimeListener = this
        rotation.fillAfter = true
        tv_calendar_day.startAnimation(rotation)

        // The course marker updates at once, unlike the text, and a visible marker starts
        // unselected.
        view_had_course.visibility = if (haveCourse) {
            view_had_course.isSelected = false
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    override fun interpolatedTime(interpolatedTime: Float) {
        // Runs once per animation: past the midpoint the faded text is replaced, colors reset with
        // today's color applied last, and the selected look restored when this day matches the
        // selected date.
        if (enableRefresh && interpolatedTime > 0.5f) {
            tv_calendar_day.isSelected = false
            tv_calendar_day.text = mDayText
            tv_calendar_day.setTextColor(context.resources
                .getColorStateList(R.color.color_calendar_day))
            if (isToday(mCalendar)) {
                tv_calendar_day.setTextColor(context.resources
                    .getColorStateList(R.color.color_calendar_today))
            }

            if (isSameCalendar(mCalendar, mSelectedCalendar)) {
                tv_calendar_day.isSelected = true
                view_had_course.isSelected = true
            }
            enableRefresh = false
        }

        // Alpha falls from 1 to 0 over the first half and rises back after: t=0.25 gives
        // 1-0.5=0.5, t=0.75 gives 0.25*2=0.5.
        if (interpolatedTime > 0.5f) {
            tv_calendar_day.alpha = (interpolatedTime - 0.5f).times(2)
        } else {
            tv_calendar_day.alpha = (interpolatedTime.times(-2).plus(1))
        }
    }

    /**
     * Clears selection on the text and marker; the background set by a click stays.
     */
    fun reset() {
        tv_calendar_day.isSelected = false
        view_had_course.isSelected = false
    }
}
