/*
 * A Checkable view whose state is one flag. Every change goes through setChecked, which refreshes
 * the drawable state and redraws. onDraw paints a blue filled disc when the box is checked and a
 * grey ring otherwise.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

import kotlin.math.min

/**
 * Round check box drawn as a filled circle when checked and a ring otherwise. A click toggles it
 * until the owner sets its own click listener.
 */
class SmoothCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), Checkable {

    private var checked = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * resources.displayMetrics.density }

    init {
        setOnClickListener { toggle() }
    }

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        setChecked(checked, false)
    }

    fun setChecked(checked: Boolean, animate: Boolean) {
        this.checked = checked
        refreshDrawableState()
        invalidate()
    }

    override fun toggle() {
        // Assigning isChecked calls setChecked(Boolean), so a toggle also refreshes the drawable
        // state and redraws.
        isChecked = !checked
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Subtracting the stroke width keeps the ring inside the view. Example: a 48 px square at
        // density 2 (stroke 4) gives a radius of 24 - 4 = 20.
        val radius = min(width, height) / 2f - paint.strokeWidth
        paint.style = if (checked) Paint.Style.FILL else Paint.Style.STROKE
        paint.color = if (checked) Color.parseColor("#1E88E5") else Color.parseColor("#9E9E9E")
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
