/*
 * An overlay that switches a fixed inflated layout between three states: loading with a hint,
 * hidden on success, and stopped with an optional retry button and hint.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dralatro.live.education.R
import timber.log.Timber

class LiveLoadingView(context: Context, attributeSet: AttributeSet)
    : ConstraintLayout(context, attributeSet) {

    init {
        // Inflates the layout into this view itself, so the findViewById lookups below search that
        // inflated content.
        inflate(context, R.layout.layout_live_loading, this)
    }

    fun startLoading(hint: String) {
        findViewById<Button>(R.id.btn_retry).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pb_live_loading).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_loading_hint).apply {
            visibility = View.VISIBLE
            text = hint
        }
    }

    /**
     * Hides all three children, but not this view itself.
     */
    fun stopLoaddingWithSuccess() {
        findViewById<ProgressBar>(R.id.pb_live_loading).visibility = View.GONE
        findViewById<Button>(R.id.btn_retry).visibility = View.GONE
        findViewById<TextView>(R.id.tv_loading_hint).apply {
            visibility = View.GONE
        }
    }

    /**
     * Even when retry is false, the button is hidden but still gets its text and click listener.
     */
    fun stopLoading(retry: Boolean, retryStr: String? = null,
                    hint: String? = null, onRetry: (() -> Unit)? = null) {
        Timber.d("retry: $retry retryStr: $retryStr hint:$hint")
        findViewById<ProgressBar>(R.id.pb_live_loading).visibility = View.GONE
        findViewById<Button>(R.id.btn_retry).apply {
            visibility = if (retry) View.VISIBLE else View.GONE
            text = retryStr
            // With a null onRetry, the listener is still installed but does nothing when clicked.
            setOnClickListener {
                if (onRetry != null) {
                    onRetry()
                }
            }
        }
        findViewById<TextView>(R.id.tv_loading_hint).apply {
            // The elvis result is compared with zero, so a null or empty hint hides the text view;
            // for example, "" gives 0 > 0, which is false.
            visibility = if (hint?.length ?: 0 > 0) View.VISIBLE else View.GONE
            text = hint
        }
    }

}
