/*
 * Shows a cancelable dialog with the punch description layout and logs a page-start statistics
 * event each time it is shown. The private constructor means instances come only from
 * Builder.build, which defaults to the alert_dialog style. The init block sets the window
 * animation, content view and close button, so no setup call is needed before show.
 */
package com.dralatro.live.education.module.punch.wedget

import android.app.Dialog
import android.content.Context
import android.widget.TextView

import androidx.annotation.StyleRes

import com.dralatro.live.education.R
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page

import org.json.JSONObject

class PunchDescDialog private constructor(private val builder: Builder, @StyleRes val style: Int) :
    Dialog(builder.context, style) {

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_punch_desc)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.btn_desc_close).setOnClickListener {
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // The event is sent after super.show, so it is recorded on every call, including repeated
        // shows of the same instance.
        ClientStatisticsManager.onPage(builder.context, JSONObject().apply {
            put(Key.PAGE_NAME, Page.PUNCH_DESC_DIALOG)
            put(Key.PAGE_START, true)
        })
    }

    class Builder(val context: Context) {
        fun build(@StyleRes style: Int = R.style.alert_dialog): PunchDescDialog = PunchDescDialog(this, style)
    }
}
