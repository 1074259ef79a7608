/*
 * Draws a compact month grid for the haibin CalendarView with 13sp numbers. The selected day gets
 * a circle in color_schedule_label_selected. Of the unselected days, only those in the current
 * month get a number, and its colour marks today, days with a scheme and the rest. Schemes draw no
 * background, so they show only through the text colour.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.dp2Px
import com.dralatro.live.education.extension.sp2Px
import kotlin.math.min

class CourseMonthView2(context: Context) : MonthView(context) {

    private var mRadius = 0
    private val mTypeFace = "sans-serif-thin"
    private val defaultTextSize = 13.sp2Px(context).toFloat()

    override fun onPreviewHook() {
        // Same radius rule as the other views: a 100×90 cell gives 90/5*2 = 36 px.
        mRadius = min(mItemWidth, mItemHeight) / 5 * 2
    }

    override fun onDrawText(
        canvas: Canvas?,
        calendar: Calendar?,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val cx: Int = x + mItemWidth / 2
        //围绕选取日期偏移
        val cy: Int = y - 2.dp2Px(context)

        if (isSelected) {
            canvas?.drawText(
                calendar?.day.toString(),
                cx.toFloat(),
                cy + mTextBaseLine,
                mSelectTextPaint.apply {
                    // onPreviewHook does not style the text paints, so each draw sets size, colour
                    // and typeface itself.
                    textSize = defaultTextSize
                    color = ContextCompat.getColor(context, R.color.calendar_selected_text)
                    typeface = Typeface.create(mTypeFace, Typeface.NORMAL)//通过字体库制定样式
                })
        } else if (calendar?.isCurrentMonth == true) {

            canvas?.drawText(
                calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + cy,
                if (calendar.isCurrentDay) mCurDayTextPaint.apply {
                    textSize = defaultTextSize
                    color = ContextCompat.getColor(context, R.color.color_schedule_label_selected)
                    typeface = Typeface.create(mTypeFace, Typeface.NORMAL)//通过字体库制定样式
                }
                else if (calendar.hasScheme()) mCurMonthTextPaint.apply {
                    textSize = defaultTextSize
                    color = ContextCompat.getColor(context, R.color.text_black)
                    typeface = Typeface.create(mTypeFace, Typeface.NORMAL)//通过字体库制定样式
                }
                else mCurMonthTextPaint.apply {
                    textSize = defaultTextSize
                    color = ContextCompat.getColor(context, R.color.text_gray_a9)
                    typeface = Typeface.create(mTypeFace, Typeface.NORMAL)//通过字体库制定样式
                }
            )
        }
    }

    override fun onDrawSelected(
        canvas: Canvas?,
        calendar: Calendar?,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ): Boolean {

        var cx: Int = x + mItemWidth / 2
        var cy: Int = y + mItemHeight / 2

        canvas?.drawCircle(
            cx.toFloat(),
            cy.toFloat(),
            mRadius.toFloat(),
            mSelectedPaint.apply {
                color = ContextCompat.getColor(
                    context,
                    R.color.color_schedule_label_selected
                )
        })
        // Returning false tells the library not to draw the scheme layer for the selected day.
        return false
    }

    /**
     * Left empty, so scheme days get no circle or badge in this view.
     */
    override fun onDrawScheme(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int) {
    }

}
