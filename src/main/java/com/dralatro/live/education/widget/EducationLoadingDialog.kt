/*
 * Builds a loading dialog with an optional title, message, progress indicator and one neutral
 * button, configured through a Builder whose fields are read once in init. Builder.show builds
 * with the default style and shows the dialog in one call. The hide-system-UI flag is copied into
 * the dialog so the overridden show can reapply it each time the dialog appears.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.content.DialogInterface
import android.app.Dialog
import android.text.TextUtils
import android.view.View
import androidx.annotation.StyleRes
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.hideSystemUI
import kotlinx.android.synthetic.main.dialog_education_loading.*

class EducationLoadingDialog private constructor(private val mBuilder: Builder, @StyleRes val style: Int) : Dialog(mBuilder.context, style) {

    private var hideSystemUI = false

    class Builder(val context: Context) {
        var title: CharSequence? = null
        var message: CharSequence? = null
        var neutralText: CharSequence? = null
        var cancelable: Boolean = false
        var cancelableTouchOutside: Boolean = false
        var onCancel: DialogInterface.OnCancelListener? = null
        var hideSystemUI: Boolean = false

        /**
         * 是否显示进度条
         */
        var showProgress: Boolean = true
        var onNeutral: ((EducationLoadingDialog) -> Unit)? = null

        fun build(@StyleRes style: Int = R.style.Dialog): EducationLoadingDialog {
            return EducationLoadingDialog(this, style)
        }

        fun show(): EducationLoadingDialog {
            val dialog = build()
            dialog.show()
            return dialog
        }
    }

    init {
        // 设置动画
        window?.setWindowAnimations(R.style.Dialog_EducationAlert)
        setContentView(R.layout.dialog_education_loading)
        // An empty title keeps whatever the layout defines.
        if (!TextUtils.isEmpty(mBuilder.title)) {
            tv_title.text = mBuilder.title
        }
        tv_message.text = mBuilder.message
        btn_neutral.text = mBuilder.neutralText
        // The callback runs before dismiss, so it can still act on the visible dialog.
        btn_neutral.setOnClickListener { _: View ->
            mBuilder.onNeutral?.invoke(this)
            dismiss()
        }
        if (!TextUtils.isEmpty(mBuilder.message)) {
            tv_message.text = mBuilder.message
        }
        setCancelable(mBuilder.cancelable)
        setCanceledOnTouchOutside(mBuilder.cancelableTouchOutside)
        setOnCancelListener(mBuilder.onCancel)

        hideSystemUI = mBuilder.hideSystemUI

        // INVISIBLE keeps the indicator's space, so hiding it does not shift the layout.
        loading.visibility = if (mBuilder.showProgress) View.VISIBLE else View.INVISIBLE
    }

    override fun show() {
        super.show()
        // Applied after super.show so it acts on the window once it is displayed.
        if (hideSystemUI) {
            window?.hideSystemUI()
        }
    }
}
