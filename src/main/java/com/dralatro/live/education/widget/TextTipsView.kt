/*
 * Paints a rounded progress bar behind the TextView's text. First comes a light grey pill of width
 * total and height dis, then a green fill up to myPercent of total, with myTipss drawn inside or
 * beside it depending on how full it is. myPercent and myTipss are plain fields read in each
 * onDraw, so changing them does not trigger a redraw by itself.
 */
package com.dralatro.live.education.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dralatro.live.education.R

class TextTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Bar height, which is also the diameter of both rounded end caps (radius = dis / 2).
     */
    private val dis = context.resources.getDimension(R.dimen.my_study_height)
    private var mPaint = Paint()
    /**
     * Fraction of total to fill. The default -1 reaches the final branch and only the label "0" is
     * drawn.
     */
    var myPercent = -1f
    var myTipss: String? = ""
    /**
     * Full bar width in pixels, taken from a dimension and not from the measured view width.
     */
    val total = context.resources.getDimension(R.dimen.my_study_tips_width)

    init {
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
        mPaint.textSize = context.resources.getDimension(R.dimen.my_study_text_size)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        val radius = dis / 2
        mPaint.color = Color.parseColor("#f3f3f3")
        canvas?.drawCircle(radius, radius, radius, mPaint)
        // The rectangle spans between the two end circles, so the three shapes together form a
        // pill.
        canvas?.drawRect(radius, dis, total - radius, 0f, mPaint)
        canvas?.drawCircle(total - radius, radius, radius, mPaint)
        mPaint.color = Color.parseColor("#00dd66")
        // Case by fill fraction: 0.1 and above gets white text inside the bar; over 0.025 gets a
        // shorter bar with green text after it; over 0.01 gets only the left cap plus text; above
        // 0 up to exactly 0.01 gets a half-green cap; everything else shows "0".
        if (myPercent >= 0.1f) {
            canvas?.drawCircle(radius, radius, radius, mPaint)
            // The text sits in the last tenth of the fill. For total 300, myPercent 0.5 and radius
            // 10, the rect runs from 110 to 120. Paint keeps its default left alignment, so the
            // text starts at centerX 115.
            val rect = RectF(total * (myPercent - 0.1f) - radius, dis, total * myPercent - 3 * radius, 0f)
            canvas?.drawRect(radius, dis, total * myPercent - radius, 0f, mPaint)
            canvas?.drawCircle(total * myPercent - radius, radius, radius, mPaint)
            val fontMetrics = mPaint.fontMetrics
            val top = fontMetrics.top
            val bottom = fontMetrics.bottom
            // Subtracting half of top (negative) and half of bottom (positive) centres the glyph
            // box on the bar's vertical middle.
            val baseLineY = rect.centerY() - top / 2 - bottom / 2
            mPaint.color = Color.parseColor("#ffffff")
            canvas?.drawText(myTipss, rect.centerX(), baseLineY, mPaint)
            // Drawn after the bar so the TextView's own text lies on top. The return skips the
            // shared label code at the end.
            super.onDraw(canvas)
            return
        } else if (myPercent > 0.025f) {
            canvas?.drawCircle(radius, radius, radius, mPaint)
            canvas?.drawRect(radius, dis, total * myPercent - radius, 0f, mPaint)
            canvas?.drawCircle(total * myPercent - radius, radius, radius, mPaint)
        } else if (myPercent > 0.01f) {
            canvas?.drawCircle(radius, radius, radius, mPaint)
        } else if (myPercent != 0f && myPercent > 0) {
            canvas?.drawCircle(radius, radius, radius, mPaint)
            mPaint.color = Color.parseColor("#f3f3f3")
            // Repaints the right half of the left cap grey, so a tiny fill shows as a half-green
            // cap.
            canvas?.drawRect(radius, dis, dis, 0f, mPaint)
            val rect = RectF(myPercent * total - 6 * radius, dis, total * (myPercent + 0.1f), 0f)
            val fontMetrics = mPaint.fontMetrics
            val top = fontMetrics.top
            val bottom = fontMetrics.bottom
            val baseLineY = rect.centerY() - top / 2 - bottom / 2
            mPaint.color = Color.parseColor("#00dd66")
            canvas?.drawText(myTipss, rect.centerX(), baseLineY, mPaint)
            super.onDraw(canvas)
            return
        }
        // Zero or negative values draw the label "0"; short bars above 1% draw the tip text.
        val rect = RectF(myPercent * total - 7 * radius, dis, total * (myPercent + 0.1f), 0f)
        val fontMetrics = mPaint.fontMetrics
        val top = fontMetrics.top
        val bottom = fontMetrics.bottom
        val baseLineY = rect.centerY() - top / 2 - bottom / 2
        mPaint.color = Color.parseColor("#00dd66")
        canvas?.drawText(if (myPercent > 0.01f) myTipss else "0", rect.centerX(), baseLineY, mPaint)
        super.onDraw(canvas)
    }
}
