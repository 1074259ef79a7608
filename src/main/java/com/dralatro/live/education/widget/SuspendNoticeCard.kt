/*
 * Inflates a notice layout into itself and exposes its text view and button. Each property access
 * looks the view up again by its id.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.R

class SuspendNoticeCard(context: Context, attributeSet: AttributeSet? = null) : ConstraintLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_suspend_lesson_notice, this)
    }

    val content: TextView get() = findViewById<TextView>(R.id.tv_content)
    val knownBtn: Button get() = findViewById<Button>(R.id.btn_known)
}
