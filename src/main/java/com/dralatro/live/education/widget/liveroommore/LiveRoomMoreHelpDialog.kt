/*
 * Help dialog for the live room: static layout content, closable by back or by an outside touch.
 * It is created only through Builder.
 */
package com.dralatro.live.education.widget.liveroommore

import android.app.Dialog
import android.content.Context
import androidx.annotation.StyleRes
import com.dralatro.live.education.R

class LiveRoomMoreHelpDialog private constructor(
    private val mBuilder: Builder,
    @StyleRes
    private val style: Int
) : Dialog(
    mBuilder.context, style
) {

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert)
        // 设置窗口的View内容
        setContentView(R.layout.dialog_live_more_help)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    class Builder(val context: Context) {
        /**
         * Only builds the dialog; the caller must call show.
         */
        fun build(@StyleRes style:Int = R.style.alert_dialog): LiveRoomMoreHelpDialog {
            val dialog = LiveRoomMoreHelpDialog(this, style)
            return dialog
        }
    }

}
