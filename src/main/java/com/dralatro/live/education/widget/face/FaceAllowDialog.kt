/*
 * Shows a cancelable dialog with allow and not-allow buttons, built through its Builder. A tap on
 * either button calls the matching builder callback with the dialog itself. The system UI is
 * hidden after showing only when the builder asks for it.
 */
package com.dralatro.live.education.widget.face

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import androidx.annotation.StyleRes
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.hideSystemUI

class FaceAllowDialog private constructor(
    private val mBuilder: Builder,
    @StyleRes
    val style: Int
) : Dialog(
    mBuilder.context, style
), View.OnClickListener {

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert)
        // 设置窗口的View内容
        setContentView(R.layout.dialog_face_allow)
        findViewById<Button>(R.id.btn_face_allow).setOnClickListener(this)
        findViewById<Button>(R.id.btn_face_not_allow).setOnClickListener(this)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun show() {
        super.show()
        if (mBuilder.hideSystemUI) {
            window?.let {
                it.hideSystemUI()
            }
        }

    }

    /**
     * Neither branch dismisses the dialog, so the callbacks have to close it themselves. An unset
     * callback makes the tap do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            cn.dorvemex.live.education.air.R.id.btn_face_allow -> mBuilder.onConfirm?.invoke(this)
            cn.dorvemex.live.education.air.R.id.btn_face_not_allow -> mBuilder.onNotAllow?.invoke(this)
        }
    }

    class Builder(val context: Context) {
        var hideSystemUI: Boolean = false
        var onConfirm: ((FaceAllowDialog) -> Unit)? = null
        var onNotAllow: ((FaceAllowDialog) -> Unit)? = null

        /**
         * The dialog reads its flag and callbacks from this builder, so set them before building.
         */
        fun build(@StyleRes style:Int = R.style.Dialog): FaceAllowDialog {
            val dialog = FaceAllowDialog(this, style)
            return dialog
        }

        /**
         * Always uses the default style. Call build with a style and show it yourself to use
         * another.
         */
        fun show(): FaceAllowDialog {
            val dialog = build()
            dialog.show()
            return dialog
        }
    }

}
