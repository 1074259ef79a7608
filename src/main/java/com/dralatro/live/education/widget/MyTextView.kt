/*
 * Draws a rounded pill background with a small triangular pointer hanging below it, then draws the
 * text on top. percent holds a pixel offset along a track my_study_tips_width wide, and onDraw
 * uses it to place the pointer. Near the left end the pointer sits at that offset, near the right
 * end it sits at the same distance from the right edge, and otherwise it is centred.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dralatro.live.education.R

class MyTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var mPaint: Paint = Paint()
    private var mPath: Path = Path()
    /**
     * Holds a pixel offset despite its name; it is -1 until set, which falls into the left-end
     * case.
     */
    var percent: Float = -1.0f

    init {
        mPaint.color = Color.parseColor("#fcc200")
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
    }

    /**
     * Assigns percent, with the same effect as setting the property directly.
     */
    public fun getPercent(distance: Float) {
        this.percent = distance
    }

    override fun onDraw(canvas: Canvas?) {
        val myHeight = resources.getDimension(R.dimen.my_study_height)
        val radius = myHeight / 2
        val triWidth = resources.getDimension(R.dimen.my_study_triangle_bottom)
        val triHeight = resources.getDimension(R.dimen.my_study_triangle_height)
        val myMaxWidth = resources.getDimension(R.dimen.my_study_tips_width)
        val refWidth = resources.getDimension(R.dimen.my_study_scoll_width)
        mPath.reset()
        // The pill is two end circles, each with a radius of half the height, joined by a
        // rectangle, and it is drawn the same way in all three cases.
        if (percent <= refWidth / 2) {
            canvas?.drawCircle(radius, radius, radius, mPaint)
            canvas?.drawRect(radius, 0.0f, measuredWidth - radius, myHeight, mPaint)
            canvas?.drawCircle(measuredWidth - radius, radius, radius, mPaint)
            // Clamps the pointer so it does not overlap the rounded end. With radius 10 and a
            // triangle base of 8, a percent of 5 becomes 14, giving a base from 10 to 18. The
            // clamped value is written back to percent.
            if (percent <= radius + triWidth / 2)
                percent = radius + triWidth / 2
            mPath.moveTo(percent - triWidth / 2, myHeight)
            mPath.lineTo(percent + triWidth / 2, myHeight)
            mPath.lineTo(percent, myHeight + triHeight)

        } else if (myMaxWidth - percent <= refWidth / 2) {
            canvas?.drawCircle(radius, radius, radius, mPaint)
            canvas?.drawRect(radius, 0.0f, measuredWidth - radius, myHeight, mPaint)
            canvas?.drawCircle(measuredWidth - radius, radius, radius, mPaint)
            if (myMaxWidth - percent <= radius + triWidth / 2)
                percent = myMaxWidth - (radius + triWidth / 2)
            // Maps the track offset onto the view's right side: with width 100, track 300 and
            // percent 286, the tip lands at 86, which is 14 px from the right edge.
            mPath.moveTo(measuredWidth + percent - myMaxWidth - triWidth / 2, myHeight)
            mPath.lineTo(measuredWidth + percent - myMaxWidth + triWidth / 2, myHeight)
            mPath.lineTo(measuredWidth + percent - myMaxWidth, myHeight + triHeight)
        } else {
            canvas?.drawCircle(radius, radius, radius, mPaint)
            canvas?.drawRect(radius, 0.0f, measuredWidth - radius, myHeight, mPaint)
            canvas?.drawCircle(measuredWidth - radius, radius, radius, mPaint)
            mPath.moveTo(measuredWidth / 2 - triWidth / 2, myHeight)
            mPath.lineTo(measuredWidth / 2 + triWidth / 2, myHeight)
            mPath.lineTo((measuredWidth / 2).toFloat(), myHeight + triHeight)
        }
        mPath.close()
        canvas?.drawPath(mPath, mPaint)
        // Called last so the text is drawn over the pill.
        super.onDraw(canvas)
    }

}
