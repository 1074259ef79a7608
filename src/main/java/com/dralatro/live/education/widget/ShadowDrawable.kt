/*
 * Draws a rounded rectangle in bgColor with a paint that carries a shadow layer, then draws the
 * same rectangle again without the shadow, so the shadow shows only around the edges. Alpha and
 * colour filters go to both paints. setShadowDrawable builds one and installs it as a view's
 * background.
 */
package com.dralatro.live.education.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.view.ViewCompat

/**
 * Rounded background with a soft shadow around it, drawn in software.
 */
class ShadowDrawable(
        private val bgColor: Int,
        private val shapeRadius: Int,
        shadowColor: Int,
        private val shadowRadius: Int,
        offsetX: Int,
        offsetY: Int
) : Drawable() {

    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = bgColor
        setShadowLayer(shadowRadius.toFloat(), offsetX.toFloat(), offsetY.toFloat(), shadowColor)
    }
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bgColor }
    private val rect = RectF()

    /**
     * The rectangle is inset by shadowRadius on every side to leave room for the blur inside the
     * bounds. Example: bounds 0,0,200,100 with radius 10 give 10,10,190,90. The offsets are not
     * part of the inset.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        rect.set((left + shadowRadius).toFloat(), (top + shadowRadius).toFloat(),
                (right - shadowRadius).toFloat(), (bottom - shadowRadius).toFloat())
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(rect, shapeRadius.toFloat(), shapeRadius.toFloat(), shadowPaint)
        canvas.drawRoundRect(rect, shapeRadius.toFloat(), shapeRadius.toFloat(), bgPaint)
    }

    override fun setAlpha(alpha: Int) {
        shadowPaint.alpha = alpha
        bgPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        shadowPaint.colorFilter = colorFilter
        bgPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        /**
         * Sets the shadowed background on view; the shadow needs a software layer.
         */
        @JvmStatic
        fun setShadowDrawable(view: View, bgColor: Int, shapeRadius: Int, shadowColor: Int,
                              shadowRadius: Int, offsetX: Int, offsetY: Int) {
            val drawable = ShadowDrawable(bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY)
            // Paint shadow layers on shapes are not drawn under hardware acceleration on older
            // Android versions, so the view is switched to a software layer before the background
            // is set.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            ViewCompat.setBackground(view, drawable)
        }
    }
}
