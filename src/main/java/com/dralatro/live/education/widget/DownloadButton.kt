/*
 * Compound view that inflates the download status layout and switches between a progress bar, a
 * stop icon and a status icon as a download changes state.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.dralatro.live.education.R
import kotlinx.android.synthetic.main.download_status_button.view.*

class DownloadButton : FrameLayout {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.download_status_button, this)
    }

    constructor(context: Context) : this(context, null)

    // Progress is narrowed with toInt before it is set on the bar.
    fun updateProgress(isChunk: Boolean, progress: Long) {
        download_manage_progress.progress = progress.toInt()
    }

    fun statusStarted() {
        download_manage_status.visibility = View.GONE
        download_manage_stop.visibility = View.VISIBLE
    }

    // Paused and pending make the same visibility switch and differ only in the status icon's
    // background.
    fun statusPaused() {
        download_manage_stop.visibility = View.GONE
        download_manage_status.visibility = View.VISIBLE
        download_manage_status.setBackgroundResource(R.drawable.download_action_download)
    }

    fun statusPending() {
        download_manage_stop.visibility = View.GONE
        download_manage_status.visibility = View.VISIBLE
        download_manage_status.setBackgroundResource(R.drawable.download_action_pending)
    }

    // Hides or shows this whole view rather than any child.
    fun statusCompeleted(show: Boolean) {
        if (show) {
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }

}
