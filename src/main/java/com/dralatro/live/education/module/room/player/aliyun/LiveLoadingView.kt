/*
 * Shows a status overlay for a live stream player: a spinner with a hint, a failure message with a
 * retry button, a mobile-data warning, or a no-network prompt. Each call to onLoadStatus hides
 * every child, then shows only what the given state needs, so the latest call alone decides what
 * is visible.
 */
package com.dralatro.live.education.module.room.player.aliyun

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.dralatro.live.education.R
import com.dralatro.live.education.feature.LoadStreamResult

class LiveLoadingView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    init {
        // Inflates the tip layout into this view, so the findViewById lookups in onLoadStatus find
        // their children here.
        inflate(context, R.layout.layout_live_loading_tip, this)
    }

    /**
     * The hint is used only by LOADING and FAILURE; the other states show fixed strings.
     */
    fun onLoadStatus(
        state: LoadStreamResult,
        hint: String = context.getString(R.string.live_loading),
        onRetry: (() -> Unit)? = null
    ) {
        // This reset stops views from an earlier state lingering; for example, FAILURE then
        // LOADING leaves only the bar and the hint.
        findViewById<View>(R.id.view_black_screen).isVisible = false
        findViewById<ProgressBar>(R.id.view_loading_bar).isVisible = false
        findViewById<TextView>(R.id.tv_loading_hint).isVisible = false
        findViewById<Button>(R.id.btn_retry_load).isVisible = false
        // Any state not listed below falls to the empty else branch and leaves everything hidden.
        when (state) {
            LoadStreamResult.LOADING -> {
                findViewById<ProgressBar>(R.id.view_loading_bar).isVisible = true
                findViewById<TextView>(R.id.tv_loading_hint).apply {
                    isVisible = true
                    text = hint
                }
            }
            LoadStreamResult.FAILURE -> {
                findViewById<View>(R.id.view_black_screen).isVisible = true
                findViewById<TextView>(R.id.tv_loading_hint).apply {
                    isVisible = true
                    // An empty hint falls back to the network failure text, but an omitted hint
                    // uses the loading string.
                    text = hint.ifEmpty { context.getString(R.string.network_connect_failure) }
                }
                findViewById<Button>(R.id.btn_retry_load).apply {
                    text = context.getString(R.string.retry)
                    isVisible = true
                    // This replaces any earlier listener on the shared button, so the callback
                    // from the latest call runs, and a null onRetry makes the tap do nothing.
                    setOnClickListener {
                        onRetry?.invoke()
                    }
                }
            }
            LoadStreamResult.USE_MOBILE_DATA -> {
                findViewById<View>(R.id.view_black_screen).isVisible = true
                findViewById<TextView>(R.id.tv_loading_hint).apply {
                    isVisible = true
                    text = context.getString(R.string.using_mobile_data_hint)
                }
                findViewById<Button>(R.id.btn_retry_load).apply {
                    text = context.getString(R.string.watch_live_using_mobile_data)
                    isVisible = true
                    setOnClickListener {
                        onRetry?.invoke()
                    }
                }
            }
            LoadStreamResult.NETWORK_DISCONNECTED -> {
                findViewById<View>(R.id.view_black_screen).isVisible = true
                findViewById<TextView>(R.id.tv_loading_hint).apply {
                    isVisible = true
                    text = context.getString(R.string.network_connect_failure)
                }
                findViewById<Button>(R.id.btn_retry_load).apply {
                    text = context.getString(R.string.go_to_wifi_settings)
                    isVisible = true
                    setOnClickListener {
                        // The settings screen opens only when the context is an Activity;
                        // otherwise the tap does nothing.
                        try {
                            (context as? Activity)?.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
            }
            else -> {
            }
        }
    }
}
