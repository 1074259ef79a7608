/*
 * A small key/value label: it inflates a two-text layout, and setText fills the key and value
 * text. A null or empty value shows "？"; an empty value also hides the value text.
 */
package com.dralatro.live.education.module.punch.wedget.live

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dralatro.live.education.R

class TagTextView(context: Context?, attrs: AttributeSet?)
    : LinearLayout(context, attrs) {
    init {
        inflate(context, R.layout.layout_tag_text_view, this)
    }

    fun setText(key: String, value: String?, isChangeColor: Boolean = false) {
        if (isChangeColor) {
            // The highlight color is only ever set, never reset, so a later call with false keeps
            // the color from an earlier call.
            findViewById<TextView>(R.id.tv_value).setTextColor(Color.parseColor("#FFDE0B"))
        }
        findViewById<TextView>(R.id.tv_value).text = value?.let { it.ifEmpty { "？" } } ?: "？"
        findViewById<TextView>(R.id.tv_key).text = key
        // Only an empty string hides the value; a null value stays visible as "？".
        if (value?.isEmpty() == true) {
            findViewById<TextView>(R.id.tv_value).visibility = View.GONE
        }
    }

}
