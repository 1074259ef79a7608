/*
 * A function object that makes the responder button visible and, 500 ms later, posts
 * ResponderStatisticShowRunnable, which shows the button again if the given layout is hidden but
 * still valid. When the live handler is null, the delayed check is skipped.
 */
package com.dralatro.live.education.activity

import android.view.View
import android.widget.TextView
import com.dralatro.live.education.R
import com.dralatro.live.education.widget.ResponderStatisticLayout

/**
 * Shows the responder button and rechecks it after a short delay.
 */
internal class ResponderStatisticShowLambda(val activity: LiveActivity) : (ResponderStatisticLayout) -> Unit {
    override fun invoke(layout: ResponderStatisticLayout) {
        val btnResponder = activity.findViewById<TextView>(R.id.btn_show_responder_dialog)
        btnResponder.visibility = View.VISIBLE
        activity.mLiveHandler?.postDelayed(ResponderStatisticShowRunnable(this, layout), 500)
    }
}
