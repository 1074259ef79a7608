/*
 * Overlays a content area with one of four status panels (loading, retry, missing data or missing
 * network) and hides itself once content has loaded. It starts hidden. Each of loading, error and
 * empty first calls reset, which makes the view visible and hides every panel, then shows its own,
 * so exactly one panel is visible afterward. Taps on the retry panel go to the listener set
 * through init, and taps on the network panel open Wi-Fi settings.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dralatro.live.education.R
import com.dralatro.live.education.util.setOnclickAnimation

class LoadingView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * This is read at click time, so a listener set later through init still receives retry taps,
     * and a null listener makes the tap do nothing.
     */
    var listener: LoadingListener? = null

    init {
        View.inflate(context, R.layout.layout_loading, this)
        findViewById<LinearLayout>(R.id.ll_retry).setOnClickListener { listener?.loadRetry() }
        findViewById<LinearLayout>(R.id.ll_missing_network).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                context?.apply {
                    startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                }
            }
        })
        visibility = View.GONE
    }

    /**
     * Passing false leaves any white theme applied earlier in place.
     */
    fun init(listener: LoadingListener?,setWhiteTheme : Boolean = false) {
        this.listener = listener
        if (setWhiteTheme) {
            setWhiteTheme()
        }
    }

    fun setWhiteTheme() {
        findViewById<TextView>(R.id.tv_loading).setTextColor(Color.parseColor("#FFFFFF"))
        findViewById<TextView>(R.id.tv_retry).setTextColor(Color.parseColor("#FFFFFF"))
        findViewById<TextView>(R.id.tv_empty).setTextColor(Color.parseColor("#FFFFFF"))
        findViewById<TextView>(R.id.tv_check_network).setTextColor(Color.parseColor("#FFFFFF"))
        findViewById<ImageView>(R.id.iv_retry).setOnclickAnimation(true)
        findViewById<ImageView>(R.id.iv_retry).setImageResource(R.drawable.ic_retry_white)
        findViewById<ImageView>(R.id.iv_wifi).setImageResource(R.drawable.ic_wifi_white)

    }

    private fun reset() {
        visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_retry).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_missing_network).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_missing_data).visibility = View.GONE
    }

    /**
     * Hides the whole view without touching the panels; the next loading, error or empty call
     * resets them.
     */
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

    fun empty() {
        reset()
        findViewById<LinearLayout>(R.id.ll_missing_data).visibility = View.VISIBLE
    }

    interface LoadingListener {
        fun loadRetry()
    }

}
