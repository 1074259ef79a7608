/*
 * Overlay that either hides itself or shows exactly one of three panels: loading, retry or
 * missing-data. Each state method calls reset first, which makes the overlay visible and hides all
 * panels, then reveals its own panel; success hides the whole view. Clicks on the retry button go
 * to the listener, if one is set.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dralatro.live.education.R

class PrettyLoadingView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    interface LoadingListener {
        fun loadRetry()
    }

    /**
     * While this is null, retry clicks do nothing.
     */
    var listener: LoadingListener? = null

    init {
        View.inflate(context, R.layout.layout_pretty_loading, this)
        findViewById<View>(R.id.btn_retry).setOnClickListener {
            listener?.loadRetry()
        }
        // Starts hidden, so nothing shows until a state method is called.
        visibility = View.GONE
    }

    private fun reset() {
        visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_retry).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_missing_data).visibility = View.GONE
    }

    fun success() {
        visibility = View.GONE
    }

    fun loading() {
        reset()
        findViewById<LinearLayout>(R.id.ll_loading).visibility = View.VISIBLE
    }

    fun error() {
        reset()
        findViewById<LinearLayout>(R.id.ll_retry).visibility = View.VISIBLE
    }

    fun empty(text: String? = null) {
        // A null or empty text keeps whatever message the TextView already holds, such as the
        // layout's default or an earlier call's text.
        if (text.isNullOrEmpty().not()) {
            findViewById<TextView>(R.id.tv_empty).text = text
        }
        reset()
        findViewById<LinearLayout>(R.id.ll_missing_data).visibility = View.VISIBLE
    }
}
