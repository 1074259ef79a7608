/*
 * Draws month-grid day cells for the haibin CalendarView. onPreviewHook sizes the circle radius
 * and restyles the library's text paints. The selected, scheme and text hooks then paint each cell
 * from its first scheme's type: 1 is a course, 2 is finished and 3 has a replay, which also gets a
 * badge dot. The paints are shared and several are recoloured inside the draw calls, so each draw
 * sets the colour it needs before using it.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.dp2Px
import com.dralatro.live.education.extension.sp2Px
import kotlin.math.min

class CourseMonthView(context: Context) : MonthView(context) {

    private var mRadius = 0
    private val mTypeFace = "sans-serif-thin"
    /**
     * The badge dot radius is converted from 4dp to pixels once, at construction.
     */
    private val badgeRadius = 4.dp2Px(context)
    /**
     * 22sp is converted to pixels for every text paint this view styles.
     */
    private val defaultTextSize = 22.sp2Px(context).toFloat()

    private val mSchemeCoursePaint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        color = ContextCompat.getColor(context, R.color.bg_class_schedule_calendar)
        isFakeBoldText = true
        textSize = defaultTextSize
        typeface = Typeface.create(mTypeFace, Typeface.NORMAL)//通过字体库制定样式
    }

    /**
     *已过课程颜色绘画类
     */
    private val mSchemeOverPaint = Paint().apply {
        isAntiAlias = true
        // Source-over blending lays this colour on top of the scheme fill that is already drawn.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        color = ContextCompat.getColor(context, R.color.calendar_scheme_over)
    }

    /**
     * 小点标识
     */
    private val mBadgePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.calendar_badge)
        isFakeBoldText = true
    }

    private val mCirclePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.color_schedule_label_pending_border)
    }

    override fun onPreviewHook() {
        // Integer division happens before doubling: for a 100×90 cell, 90/5 = 18 and 18*2 = 36 px.
        mRadius = min(mItemWidth, mItemHeight) / 5 * 2

        // These are the library's own paints, so restyling them here changes every later text draw
        // for those states.
        mCurDayTextPaint.apply {
            textSize = defaultTextSize
            color = ContextCompat.getColor(context, R.color.calendar_current_day_text)
            typeface = Typeface.create(mTypeFace, Typeface.NORMAL)//通过字体库制定样式
        }

        mSelectTextPaint.apply {
            textSize = defaultTextSize
            typeface = Typeface.create(mTypeFace, Typeface.NORMAL)//通过字体库制定样式
        }

        mCurMonthTextPaint.apply {
            textSize = defaultTextSize
            color = ContextCompat.getColor(context, R.color.calendar_current_month_text)
            typeface = Typeface.create(mTypeFace, Typeface.NORMAL)//通过字体库制定样式
        }

        mOtherMonthTextPaint.apply {
            textSize = defaultTextSize
            color = ContextCompat.getColor(context, R.color.calendar_other_month_text)
            typeface = Typeface.create(mTypeFace, Typeface.NORMAL)//通过字体库制定样式
        }



        // This is only a starting colour; onDrawSelected sets the colour again on every call.
        mSelectedPaint.apply {
            color = ContextCompat.getColor(context, R.color.calendar_select_background)
        }

    }

    override fun onDrawText(
        canvas: Canvas?,
        calendar: Calendar?,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        // cx is the cell's horizontal centre; cy moves the text 2dp below the cell top before the
        // baseline is added.
        val cx: Int = x + mItemWidth / 2
        //围绕选取日期偏移
        val cy: Int = y + 2.dp2Px(context)

        if (isSelected) {
            canvas?.drawText(
                calendar?.day.toString(),
                cx.toFloat(),
                cy + mTextBaseLine,
                mSelectTextPaint.apply {
                    // The shared selected paint is recoloured on every call:
                    // calendar_selected_text for today, the course colour for any other selected
                    // day.
                    if (calendar?.isCurrentDay == true) color =
                        ContextCompat.getColor(context, R.color.calendar_selected_text)
                    else color = ContextCompat.getColor(context, R.color.bg_class_schedule_calendar)
                })
        } else if (hasScheme) {
            canvas?.drawText(
                calendar?.day.toString(), cx.toFloat(), cy + mTextBaseLine,
                if (calendar?.isCurrentDay == true) mCurDayTextPaint
                else {
                    // Only the first scheme is checked. Types 1 and 3 share the course paint, and
                    // any other type falls back to the current-month or other-month paint.
                    when {
                        // 在mSchemes中记录的type为1时，为课程日期
                        calendar?.schemes?.firstOrNull()?.type == 1 -> mSchemeCoursePaint
                        // 在mSchemes中记录的type为3时，为直播回放日期
                        calendar?.schemes?.firstOrNull()?.type == 3 -> mSchemeCoursePaint
                        calendar?.isCurrentMonth == true -> mCurMonthTextPaint
                        else -> mOtherMonthTextPaint
                    }
                }
            )
        } else {
            canvas?.drawText(
                calendar?.day.toString(),
                cx.toFloat(),
                mTextBaseLine + cy,
                if (calendar?.isCurrentDay == true) mCurDayTextPaint
                else if (calendar?.isCurrentMonth == true) mCurMonthTextPaint
                else mOtherMonthTextPaint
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

        // The centre of the cell, e.g. x=0, y=0 in a 100×80 cell gives (50, 40).
        var cx: Int = x + mItemWidth / 2
        var cy: Int = y + mItemHeight / 2

        // A selected today gets calendar_current_day_background; any other selected day gets
        // calendar_select_background.
        if (calendar?.isCurrentDay == true) {
            canvas?.drawCircle(
                cx.toFloat(),
                cy.toFloat(),
                mRadius.toFloat(),
                mSelectedPaint.apply {
                    color = ContextCompat.getColor(
                        context,
                        R.color.calendar_current_day_background
                    )
                })
        } else {
            canvas?.drawCircle(
                cx.toFloat(), cy.toFloat(), mRadius.toFloat(), mSelectedPaint.apply {
                    color = ContextCompat.getColor(context, R.color.calendar_select_background)
                }
            )
        }
        // Replay days keep their badge while selected, because the selection circle is drawn here
        // instead of the scheme layer.
        if (calendar?.schemes?.firstOrNull()?.type == 3) {
            drawBadge(canvas, x, y)
        }
        // Returning false tells the library not to draw the scheme layer over this selected cell.
        return false
    }

    override fun onDrawScheme(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int) {

        var cx: Int = x + mItemWidth / 2
        var cy: Int = y + mItemHeight / 2
        var hasBadge = false
        // Only the first scheme decides the colour and the badge; a day without a calendar or a
        // scheme gets no circle.
        val scheme = calendar?.schemes?.firstOrNull()
        if (calendar != null && scheme != null) {
            var colorRes = R.color.color_schedule_label_course
            // 非本月日期是否覆盖已过颜色
            var showOver = true
            when (scheme.type) {
                1 -> {
                    //未上课
                }
                2 -> {
                    //已完成
                    colorRes = R.color.color_schedule_label_finished
                    showOver = false
                }
                3 -> {
                    //有回放
                    hasBadge = true
                }
                else -> colorRes = 0
            }
            canvas?.drawCircle(
                cx.toFloat(),
                cy.toFloat(),
                mRadius.toFloat(),
                mSchemePaint.apply {
                    color = ContextCompat.getColor(context, colorRes)
                }
            )
            // A stroke outline is drawn over the filled circle with the same centre and radius.
            canvas?.drawCircle(
                cx.toFloat(), cy.toFloat(), mRadius.toFloat(), mCirclePaint
            )

            // Days outside the current month get the over colour laid on top, unless the day is
            // finished.
            if (!calendar.isCurrentMonth && showOver) {
                canvas?.drawCircle(cx.toFloat(), cy.toFloat(), mRadius.toFloat(), mSchemeOverPaint)
            }
        }

        if (hasBadge) {
            drawBadge(canvas, x, y)
        }
    }

    private fun drawBadge(canvas: Canvas?, x: Int, y: Int) {
        // The badge sits at 3/4 of the width and 1/4 of the height: in a 100×80 cell at x=0, y=0
        // that is (75, 20).
        val cx: Int = x + mItemWidth * 3 / 4
        val cy: Int = y + mItemHeight / 4
        canvas?.drawCircle(cx.toFloat(), cy.toFloat(), badgeRadius.toFloat(), mBadgePaint
        )
    }

}
