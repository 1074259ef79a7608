/*
 * Shows a card in one of three states: loadin shows a loading line, failed switches to an error
 * layout and schedules hiding, and success only schedules hiding.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.dralatro.live.education.R
import kotlinx.android.synthetic.main.card_progress.view.*

class ProgressCard(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.card_progress, this)
    }

    // One shared Runnable, so that loadin can cancel any hide still queued by failed or success.
    private val hide = Runnable { visibility = View.GONE }

    fun loadin(info: String) {
        // A hide still pending from an earlier failure or success must not hide this loading.
        removeCallbacks(hide)
        root.layoutParams.width = resources.getDimensionPixelOffset(R.dimen.load_width)
        type_loading.visibility = View.VISIBLE
        loaded_failed.visibility = View.GONE
        load.text = info
        visibility = View.VISIBLE
    }

    fun failed(info: String, delay: Long = 0) {
        failed("", info, delay)
    }

    fun failed(failedInfo: String, info: String, delay: Long = 0) {
        root.layoutParams.width = resources.getDimensionPixelOffset(R.dimen.failed_width)
        type_loading.visibility = View.GONE
        loaded_failed.visibility = View.VISIBLE
        // An empty failedInfo, as passed by the one-argument failed and by cancel, keeps the error
        // label's current text.
        if (failedInfo.isNotEmpty()) {
            loaded_failed.text = failedInfo
        }
        load.text = info
        postDelayed(hide, delay)
    }

    fun success(delay: Long = 0) {
        postDelayed(hide, delay)
    }

    fun cancel() {
        failed("已取消")
    }

    // True from loadin until a scheduled hide runs, including while a failure is on screen.
    fun isLoading() = visibility == View.VISIBLE

}
