package com.dralatro.live.education.activity

import android.view.View
import android.widget.TextView
import com.dralatro.live.education.R
import com.dralatro.live.education.widget.ResponderStatisticLayout

/**
 * Shows the responder button again if the statistic layout is still valid but hidden.
 */
internal class ResponderStatisticShowRunnable(val owner: ResponderStatisticShowLambda,
                                              val layout: ResponderStatisticLayout) : Runnable {

    override fun run() {
        // The button is restored only if the layout was neither shown nor invalidated during the
        // delay.
        if (!layout.isShowing() && layout.valid) {
            val btnResponder = owner.activity.findViewById<TextView>(R.id.btn_show_responder_dialog)
            btnResponder.visibility = View.VISIBLE
        }
    }
}
