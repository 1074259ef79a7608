/*
 * A Picasso transformation that crops a bitmap to its centred square, paints it as a filled circle
 * through a BitmapShader, and draws a white 2 dp ring at the edge. The paints and the shader
 * matrix live in the companion object and are shared by every instance. For that reason transform
 * holds the lock on paint while updateShaderMatrix sets the matrix and both circles are drawn.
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

class WhiteCircleImageTransform (val context: Context): Transformation {

    private val mStrokeSize = 2f.dp2px(context.resources)

    companion object {
        private val paint = Paint().apply {
            isAntiAlias = true
        }
        private val strokePaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = Color.WHITE
        }
        private val mShaderMatrix = Matrix()
    }

    override fun transform(bitmap: Bitmap): Bitmap {
        // The lock serializes calls across all instances, since concurrent transforms would
        // overwrite the shared shader and matrix.
        synchronized(paint) {

        updateShaderMatrix(bitmap.width, bitmap.height)
        val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        bitmapShader.setLocalMatrix(mShaderMatrix)
        paint.shader = bitmapShader

        Timber.d("width=${bitmap.width}, height=${bitmap.height}")
        val size = min(bitmap.width, bitmap.height)
        Timber.d("size=$size")

        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)

        strokePaint.strokeWidth = mStrokeSize
        // The stroke is centred on the path, so the radius shrinks by half the stroke width. With
        // size 100 and a 4 px stroke, the radius is 48 and the ring spans 46 to 50, which keeps it
        // inside the bitmap.
        canvas.drawCircle(size / 2f, size / 2f, (size - mStrokeSize) / 2, strokePaint)

        // Picasso expects the source bitmap to be recycled when a different bitmap is returned.
        bitmap.recycle()

        return output
        }
    }

    /**
     * Shifts the shader by half the excess on the longer side: a 200×100 bitmap gives size 100 and
     * a translation of (-50, 0), so the centre square lands on the output.
     */
    private fun updateShaderMatrix(width: Int, height: Int) {
        if (width == height) {
            mShaderMatrix.set(null)
        }
        val size = min(width, height)
        mShaderMatrix.setTranslate(-(width - size) / 2f, -(height - size) / 2f)
    }

    /**
     * Picasso uses this string in its cache key, and it is the same for every instance.
     */
    override fun key(): String {
        return "circle_image_transform"
    }
}
