/*
 * Shows a server type label above a list of detail texts, with one gray TextView per entry,
 * rebuilt on each `setServers` call.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dralatro.live.education.R
import kotlinx.android.synthetic.main.view_server.view.*

class ServerView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    init {
        inflate(context, R.layout.view_server, this)
    }

    fun setServers(serverType: String, serverDetail: MutableList<String>?) {
        server_type.text = serverType
        // Old entries are cleared first so repeated calls do not stack up; a null list leaves the
        // detail area empty.
        server_detail.removeAllViews()
        serverDetail?.forEach {
            server_detail.addView(TextView(context).apply {
                text = it
                textSize = 18f
                setTextColor(resources.getColor(R.color.text_gray))
                // A right padding of 9 dp in pixels separates the entries.
                setPadding(0, 0, (9*resources.displayMetrics.density).toInt(), 0)
            })
        }
    }
}
