/*
 * Draws one week row for the haibin CalendarView. Selected and scheme days get a centred circle
 * using the library's default paints. Each cell shows the day number above its lunar text. The
 * radius is set in onPreviewHook, and every draw centres on the cell.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Canvas
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.WeekView

class CourseWeekView(context: Context) : WeekView(context) {

    private var mRadius = 0

    override fun onPreviewHook() {
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2
    }

    override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        hasScheme: Boolean
    ): Boolean {
        val cx = x + mItemWidth / 2

        // The week hooks receive no y, so the vertical centre is taken from the row height alone.
        val cy = mItemHeight / 2
        canvas.drawCircle(cx.toFloat(), cy.toFloat(), mRadius.toFloat(), mSelectedPaint)
        // Returning true, unlike the month views, lets the library go on to draw the scheme circle
        // on a selected day.
        return true
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int) {
        val cx = x + mItemWidth / 2

        val cy = mItemHeight / 2
        canvas.drawCircle(cx.toFloat(), cy.toFloat(), mRadius.toFloat(), mSchemePaint)
    }

    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val cx = x + mItemWidth / 2

        // The day number is raised by 1/8 of the cell height and the lunar text is lowered by
        // 1/10: for an 80px cell, baseline−10 and baseline+8.
        val top = -mItemHeight / 8
        if (isSelected) {
            canvas.drawText(
                calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + top,
                mSelectTextPaint
            )
            canvas.drawText(
                calendar.lunar, cx.toFloat(),
                mTextBaseLine + mItemHeight / 10, mSelectedLunarTextPaint
            )
        } else if (hasScheme) {
            // Today uses mCurDayTextPaint; every other scheme day uses mSchemeTextPaint.
            canvas.drawText(
                calendar.day.toString(), cx.toFloat(), mTextBaseLine + top,
                if (calendar.isCurrentDay) mCurDayTextPaint else if (calendar.isCurrentMonth)
                    mSchemeTextPaint
                else mSchemeTextPaint
            )

            canvas.drawText(
                calendar.lunar,
                cx.toFloat(),
                mTextBaseLine + mItemHeight / 10,
                mSchemeLunarTextPaint
            )
        } else {
            // Today uses mCurDayTextPaint; every other day uses mCurMonthTextPaint.
            canvas.drawText(
                calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + top,
                if (calendar.isCurrentDay) mCurDayTextPaint
                else if (calendar.isCurrentMonth) mCurMonthTextPaint
                else mCurMonthTextPaint
            )

            canvas.drawText(
                calendar.lunar,
                cx.toFloat(),
                mTextBaseLine + mItemHeight / 10,
                mCurMonthLunarTextPaint
            )
        }
    }
}
