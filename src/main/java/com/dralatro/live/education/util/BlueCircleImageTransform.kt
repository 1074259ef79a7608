/*
 * Picasso transformation that crops a bitmap to its centred square, fills a circle with it and
 * rings that circle with a blue stroke. transform() points a clamped BitmapShader at the source
 * through the translate matrix that updateShaderMatrix sets, draws the filled circle into a new
 * square bitmap and then draws the stroke on top. The paints and matrix are shared by all
 * instances.
 */
package com.dralatro.live.education.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader

import com.squareup.picasso.Transformation

import timber.log.Timber

import kotlin.math.min

class BlueCircleImageTransform(val context: Context) : Transformation {
    companion object {
        /**
         * Shared by every instance, so transform() holds the paint's lock while it sets and draws
         * with them.
         */
        private val paint = Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#58B0FB")
        }
        private val strokePaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = Color.parseColor("#58B0FB")
        }
        private val mShaderMatrix: Matrix = Matrix()
    }

    /**
     * Stroke width in pixels, computed once per instance from the context's resources through
     * dp2px.
     */
    private val mStrokeSize: Float = 2f.dp2px(context.resources)

    override fun transform(bitmap: Bitmap): Bitmap {
        synchronized(paint) {

        // For 200x100 the translate is (-50, 0); for a square source it is (0, 0).
        updateShaderMatrix(bitmap.width, bitmap.height)
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shader.setLocalMatrix(mShaderMatrix)
        paint.shader = shader
        Timber.d("width=" + bitmap.width + ", height=" + bitmap.height)
        val size = min(bitmap.width, bitmap.height)
        Timber.d("size=$size")
        val output = Bitmap.createBitmap(size, size,
            Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val f = size.toFloat()
        canvas.drawCircle(f/2, f/2, f/2, paint)
        strokePaint.strokeWidth = mStrokeSize
        // A stroke is centred on its path, so shrinking the radius by half the width keeps the
        // ring inside the bitmap: for size 100 and width 4 the radius is 48 and the ring spans 46
        // to 50.
        canvas.drawCircle(f/2, f/2, (f - mStrokeSize) / 2, strokePaint)
        // A Picasso transformation that returns a new bitmap must recycle the source it was given.
        bitmap.recycle()
        return output
        }
    }

    private fun updateShaderMatrix(width: Int, height: Int) {
        if (width == height) {
            mShaderMatrix.set(null)
        }
        val scale = min(width, height)
        val dx = (width.toFloat() - scale.toFloat()) / 2.0f
        val dy = (height.toFloat() - scale.toFloat()) / 2.0f

        // setTranslate replaces the whole matrix, so nothing carries over from an earlier bitmap.
        mShaderMatrix.setTranslate(-dx, -dy)
    }

    override fun key(): String {
        return "circle_image_transform"
    }
}
