/*
 * Payment alert dialog configured through a mutable Builder: callers set texts, flags and
 * callbacks, then call build or show. The constructor copies texts, flags and the cancel listener
 * into the dialog once. Button callbacks are read from the Builder at click time, so later changes
 * to them still take effect. Each button runs its callback, if set, and then dismisses the dialog.
 */
package com.dralatro.live.education.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View

import androidx.annotation.StyleRes

import com.dralatro.live.education.R
import com.dralatro.live.education.extension.hideSystemUI

import kotlinx.android.synthetic.main.dialog_education_pay.*

/**
 * 支付弹窗
 */
class PayAlertDialog private constructor(private val mBuilder: Builder, @StyleRes val style: Int) :
        Dialog(mBuilder.context, style) {

    // Copied from the Builder during construction so that show can apply it.
    private var hideSystemUI = false

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert)
        // Synthetic view properties such as btn_positive resolve against the content view, so this
        // call must come before they are used.
        setContentView(R.layout.dialog_education_pay)

        btn_positive.setOnClickListener {
            mBuilder.onPositive?.invoke(this)
            dismiss()
        }

        btn_negative.setOnClickListener {
            mBuilder.onNegative?.invoke(this)
            dismiss()
        }

        btn_neutral.setOnClickListener {
            mBuilder.onNeutral?.invoke(this)
            dismiss()
        }


        // A null or empty message keeps the text the layout already defines.
        if (!TextUtils.isEmpty(mBuilder.message)) {
            tv_message.text = mBuilder.message
        }

        // Without a neutral text the positive/negative pair is shown, otherwise only the neutral button
        if (TextUtils.isEmpty(mBuilder.neutralText)) {
            if (!TextUtils.isEmpty(mBuilder.positiveText)) {
                btn_positive.text = mBuilder.positiveText
            }

            if (!TextUtils.isEmpty(mBuilder.negativeText)) {
                btn_negative.text = mBuilder.negativeText
            }

            btn_positive.visibility = View.VISIBLE
            btn_negative.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the hidden button's space in the layout.
            btn_neutral.visibility = View.INVISIBLE
        } else {
            btn_positive.visibility = View.INVISIBLE
            btn_negative.visibility = View.INVISIBLE
            btn_neutral.visibility = View.VISIBLE

            if (!TextUtils.isEmpty(mBuilder.neutralText)) {
                btn_neutral.text = mBuilder.neutralText
            }
        }

        setCancelable(mBuilder.cancelable)
        setCanceledOnTouchOutside(mBuilder.cancelableTouchOutside)
        setOnCancelListener(mBuilder.onCancel)

        // Inside run the bare name means the Builder's field, so the dialog's own field needs the
        // this@PayAlertDialog qualifier.
        mBuilder.run {
            this@PayAlertDialog.hideSystemUI = hideSystemUI
        }
    }

    override fun show() {
        super.show()
        // Runs after super.show so the window is already showing when the flag is applied.
        if(hideSystemUI) {
            window?.hideSystemUI()
        }
    }

    class Builder(val context: Context) {
        var cancelable = false
        var hideSystemUI = false
        var message: CharSequence? = null
        var positiveText: CharSequence? = null
        var negativeText: CharSequence? = null
        var neutralText: CharSequence? = null
        var cancelableTouchOutside = false
        var onCancel: DialogInterface.OnCancelListener? = null
        var onPositive: ((PayAlertDialog) -> Unit)? = null
        var onNeutral: ((PayAlertDialog) -> Unit)? = null
        var onNegative: ((PayAlertDialog) -> Unit)? = null

        /**
         * The animation style set in init applies whichever theme is passed here.
         */
        fun build(@StyleRes style: Int = R.style.Dialog): PayAlertDialog {
            return PayAlertDialog(this, style)
        }

        /**
         * Builds with the default style, shows at once and returns the dialog so the caller can
         * dismiss it later.
         */
        fun show(): PayAlertDialog {
            val dialog = build()
            dialog.show()
            return dialog
        }
    }
}
