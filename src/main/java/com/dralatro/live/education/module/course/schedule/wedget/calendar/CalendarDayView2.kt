/*
 * Shows one weekday cell whose label and today marker flip in through a 3D number animation.
 * setCalendar stores the date, selected date and listener, builds the weekday label and starts the
 * animation; interpolatedTime swaps in the label and states once past the midpoint and fades the
 * text out and back. A click or select() reports the stored Calendar to the listener and applies
 * the selected background, and reset clears the selected states.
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

class CalendarDayView2 : ConstraintLayout,
    Rotate3DNumberAnimation.InterpolatedTimeListener {

    interface CalendarDayListener {
        fun onClickCalendarDay(calendar: Calendar)
    }

    private var mListener: CalendarDayListener? = null

    private var mSelectedCalendar: CalendarDate? = null
    private var mCalendar: Calendar = Calendar.getInstance()
    private var mDayText: String = ""

    /**
     * True after construction and each setCalendar so the midpoint swap in interpolatedTime runs
     * once per animation.
     */
    private var enableRefresh = false

    private var mHaveCourse = false

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_calendar_day, this)
        tv_calendar_day.setOnClickListener {
            mListener?.onClickCalendarDay(mCalendar)
            tv_calendar_day.isSelected = true
            view_had_course.isSelected = true
            tv_calendar_day.setBackgroundResource(R.drawable.bg_calendar_day2)
        }
        enableRefresh = true
    }

    /**
     * Same effect as a click, for callers choosing a day in code; returns the same Calendar object
     * that was reported.
     */
    fun select():Calendar {
        mListener?.onClickCalendarDay(mCalendar)
        tv_calendar_day.isSelected = true
        view_had_course.isSelected = true
        tv_calendar_day.setBackgroundResource(R.drawable.bg_calendar_day2)
        return mCalendar
    }

    fun setCalendar(
        calendar: Calendar,
        selectedCalendar: CalendarDate? = null,
        haveCourse: Boolean = false,
        listener: CalendarDayListener? = null
    ) {
        mListener = listener
        mHaveCourse = haveCourse
        mCalendar = calendar
        mSelectedCalendar = selectedCalendar
        // Calendar numbers days from 1 for Sunday to 7 for Saturday, so 1 maps to the Sunday
        // label; any other value gives an empty label.
        val week = when (mCalendar[Calendar.DAY_OF_WEEK]) {
            1 -> "周日"
            2 -> "周一"
            3 -> "周二"
            4 -> "周三"
            5 -> "周四"
            6 -> "周五"
            7 -> "周六"
            else -> ""
        }
        mDayText = "${week}"
        enableRefresh = true

        val rotation =
            Rotate3DNumberAnimation(tv_calendar_day.width / 2f,
                tv_calendar_day.height / 2f,
                true)
        rotation.interpolatedTimeListener = this
        rotation.fillAfter = true
        tv_calendar_day.startAnimation(rotation)
    }

    override fun interpolatedTime(interpolatedTime: Float) {
        if (enableRefresh && interpolatedTime > 0.5f) {
            tv_calendar_day.isSelected = false
            tv_calendar_day.text = mDayText

            // The marker depends only on whether this day is today: shown and selected for today,
            // hidden otherwise.
            if (isToday(mCalendar)) {
                view_had_course.isSelected = true
                view_had_course.visibility = View.VISIBLE
            } else {
                view_had_course.visibility = View.INVISIBLE
            }

            // Matching the selected date restores the selected look the swap just cleared.
            if (isSameCalendar(mCalendar, mSelectedCalendar)) {
                tv_calendar_day.isSelected = true
                tv_calendar_day.setBackgroundResource(R.drawable.bg_calendar_day2)
            }
            enableRefresh = false
        }

        // Alpha goes 1 to 0 to 1: t=0.2 gives 0.6, t=0.9 gives 0.8.
        if (interpolatedTime > 0.5f) {
            tv_calendar_day.alpha = (interpolatedTime - 0.5f).times(2)
        } else {
            tv_calendar_day.alpha = (interpolatedTime.times(-2).plus(1))
        }
    }

    /**
     * Clears selected states only; the background set by a click or select() is left in place.
     */
    fun reset() {
        view_had_course.isSelected = false
        tv_calendar_day.isSelected = false
    }
}
