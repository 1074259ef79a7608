/*
 * Draws a bitmap from the bg_face_rect drawable, stretched to fill each rectangle in mFaces, and
 * draws nothing when the list is null or empty. Callers hand over rectangles through setFaces,
 * which keeps the list and asks for a redraw. onDraw then resolves and decodes the drawable once
 * for every rectangle. Each constructor runs init, so mPaint is set up before any use.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class FaceView : View {

    private var mCorlor = "#42ed45"

    lateinit var mPaint: Paint
    /**
     * Rectangles are in this view's canvas coordinates, and each one is a target area for the
     * bitmap.
     */
    var mFaces: ArrayList<RectF>? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        mPaint = Paint()
        mPaint.color = Color.parseColor(mCorlor)
        // Converts 1dp to pixels, so the width is 3px on a screen with density 3.0.
        mPaint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1f, context.resources.displayMetrics)
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        mFaces?.forEach {
            // The drawable is looked up by name and decoded again for each rectangle on every
            // draw, and a null result is skipped by the check below.
            val bit = BitmapFactory.decodeResource(context.resources,
                    context.resources.getIdentifier("bg_face_rect",
                            "drawable", context.packageName))
            if (null != bit) {
                // A null source rect scales the whole bitmap into the face rectangle, and a null
                // paint uses default drawing settings.
                canvas.drawBitmap(bit, null, it, null)
            }
        }
    }

    /**
     * The caller's list is stored as is, so later changes to it appear on the next redraw, and
     * invalidate schedules onDraw.
     */
    fun setFaces(faces: ArrayList<RectF>) {
        this.mFaces = faces
        invalidate()
    }



}
