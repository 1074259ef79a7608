/*
 * Wraps a CalendarView in a cancelable dialog and converts its date picks into year, month and day
 * numbers. The dialog registers itself as the view's listener in init, so showCalendarDialog can
 * scroll the view and load topics before showing.
 */
package com.dralatro.live.education.module.course.schedule.wedget.calendar

import android.app.Dialog
import android.content.Context

import androidx.annotation.StyleRes

import com.dralatro.live.education.R

import kotlinx.android.synthetic.main.dialog_calendar.*

import org.json.JSONException

import java.util.Calendar

class CalendarDialog private constructor(
    private val mBuilder: Builder,
    @StyleRes val style: Int
) : Dialog(mBuilder.context, style),
    CalendarView.CalendarListener {

    class Builder(val context: Context) {

        fun build(@StyleRes style: Int = R.style.alert_dialog): CalendarDialog {
            return CalendarDialog(this, style)
        }
    }

    var listener: CalendarDialogListener? = null

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_calendar)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        view_calendar.listener = this
    }

    @Throws(JSONException::class)
    fun backToday() {
        view_calendar.backToday()
    }

    fun showCalendarDialog(year: Int, month: Int, day: Int) {
        view_calendar.scrollToCalendar(year, month, day)
        view_calendar.getTimetableTopics(year, month, day)
        // Calling again while open just rescrolls and reloads without showing twice.
        if (!isShowing) {
            show()
        }
    }

    /**
     * Only a click closes the dialog, but each selection goes to the listener if one is set; MONTH
     * is zero-based, so March (2) is reported as 3.
     */
    override fun onCalendarDateSelected(calendar: Calendar, isClick: Boolean) {
        if (isClick) {
            dismiss()
        }
        this.listener?.onCalendarDateSelected(calendar[Calendar.YEAR],
            calendar[Calendar.MONTH] + 1,
            calendar[Calendar.DAY_OF_MONTH])
    }

    interface CalendarDialogListener {

        fun onCalendarDateSelected(year: Int, month: Int, day: Int)
    }
}
