/*
 * Compound view that inflates its own layout into itself and shows a text label above a numeric
 * count, optionally recoloring the count; setDatas is the only way to fill it.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.R

class AnswerAnalysisView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyle: Int = 0)
    : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Passing this as the root attaches the inflated children directly to this layout, which is
     * what lets setDatas find them with findViewById.
     */
    init {
        LayoutInflater.from(context)
                .inflate(R.layout.answer_analysis_view, this)
    }

    /**
     * A null count is rendered through the string template as the text "null"; a null color leaves
     * the count's current color untouched.
     */
    fun setDatas(type: String?, count: Int?, countTextColor: Int?) {
        findViewById<TextView>(R.id.analysis_type).text = type
        findViewById<TextView>(R.id.analysis_count).text = "$count"
        countTextColor?.apply {
            findViewById<TextView>(R.id.analysis_count).setTextColor(this)
        }
    }
}
