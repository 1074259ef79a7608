/*
 * Singleton Picasso transformation that crops a bitmap to its centred square and draws it as a
 * circle with no border. updateShaderMatrix offsets a clamped BitmapShader so the square's centre
 * meets the output's centre, and transform() fills a circle with it in a new bitmap. The paint and
 * matrix are shared, so transform() is synchronized on the object.
 */
package com.dralatro.live.education.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader

import com.squareup.picasso.Transformation

import timber.log.Timber

import kotlin.math.min

object CircleImageTransform : Transformation {
    private val paint = Paint().apply {
        isAntiAlias = true
    }
    private val mShaderMatrix: Matrix = Matrix()

    @Synchronized
    override fun transform(bitmap: Bitmap): Bitmap {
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
        // size / 2 is integer division: for size 101 the centre and radius are both 50.0.
        canvas.drawCircle((size / 2).toFloat(), (size / 2).toFloat(), (size / 2).toFloat(), paint)
        bitmap.recycle()
        return output
    }

    private fun updateShaderMatrix(width: Int, height: Int) {
        if (width == height) {
            mShaderMatrix.set(null)
        }
        val scale = min(width, height)
        val dx = (width.toFloat() - scale.toFloat()) / 2.0f
        val dy = (height.toFloat() - scale.toFloat()) / 2.0f

        // For 100x300 the offset is (0, -100), showing the middle 100 rows.
        mShaderMatrix.setTranslate(-dx, -dy)
    }

    override fun key(): String {
        return "circle_image_transform"
    }
}
