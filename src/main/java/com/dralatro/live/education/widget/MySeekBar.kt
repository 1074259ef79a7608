/*
 * Draws progress as a row of white square blocks on a black background, followed by one partial
 * block for the remainder. Setting progress redraws the view. The block side comes from the view
 * height minus a 2 dp margin at top and bottom.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.dralatro.live.education.extension.dp2Px

class MySeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var max = 0
    var progress = 0
        set(value) {
            field = value
            invalidate()
        }
    val DIV = 2.dp2Px(context)
    var rectH = 0
    var paint = Paint().apply {
        color = Color.WHITE
    }
    var rect = Rect()

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        drawRect(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Blocks are square, so both their side and the step between them follow from the height.
        rectH = height - 2 * DIV
    }

    fun drawRect(canvas: Canvas) {
        if (width <= 0 || height <= 0) return
        rect.setEmpty()
        // Example: with DIV 4 and height 24, rectH is 16 and the step is 20 px. Progress 50 of max
        // 100 on a 210 px width gives fullW 105, five full blocks, and a partial block of 105 % 20
        // - 4 = 1 px starting at x 104.
        val fullW = (progress.toFloat() / max * width)
        // whole square blocks first, then a partial block for the remainder
        val fullCount = (fullW / (rectH + DIV)).toInt()
        canvas.drawColor(Color.BLACK)
        canvas.save()
        for (i in 0 until fullCount) {
            val startPoint = DIV + i * (DIV + rectH)
            rect.set(startPoint, DIV, startPoint + rectH, DIV + rectH)
            canvas.drawRect(rect, paint)
        }
        // Subtracting DIV accounts for the gap before each block, so a remainder no larger than
        // the gap draws nothing.
        val partWidth = (fullW % (rectH + DIV) - DIV).toInt()
        if (partWidth > 0) {
            val startPoint = DIV + fullCount * (DIV + rectH)
            rect.set(startPoint, DIV, startPoint + partWidth, DIV + rectH)
            canvas.drawRect(rect, paint)
        }
        canvas.restore()
    }
}
