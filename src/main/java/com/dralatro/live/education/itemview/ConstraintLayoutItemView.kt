/*
 * Abstract ConstraintLayout base that only passes the context and optional attribute set to its
 * parent.
 */
package com.dralatro.live.education.itemview

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

abstract class ConstraintLayoutItemView(
    context: Context,
    attributesSet: AttributeSet? = null
) : ConstraintLayout(context, attributesSet) {
}
