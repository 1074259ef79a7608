/*
 * Builds a confirm-style dialog from a Builder whose texts and cancel flags are applied to a fixed
 * layout in init. Whether neutralText is set decides between a positive/negative pair of buttons
 * and a single neutral button. Each button runs its callback, if there is one, and then dismisses
 * the dialog. Builder.show builds, shows and returns the dialog so callers can keep a handle to
 * it.
 */
package com.dralatro.live.education.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StyleRes
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.hideSystemUI

class LiveAlertDialog private constructor(private val mBuilder: Builder, @StyleRes val style: Int)
    : Dialog(mBuilder.context, style) {

    private var hideSystemUI: Boolean = false

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert)
        setContentView(R.layout.dialog_education_alert)
        // The callback is read from the builder at click time, so changing it on the builder after
        // build still takes effect. It runs before dismiss, so it sees the dialog still showing.
        findViewById<Button>(R.id.btn_positive).setOnClickListener {
            mBuilder.onPositive?.invoke(this)
            dismiss()
        }
        findViewById<Button>(R.id.btn_negative).setOnClickListener {
            mBuilder.onNegative?.invoke(this)
            dismiss()
        }
        findViewById<Button>(R.id.btn_neutral).setOnClickListener {
            mBuilder.onNeutral?.invoke(this)
            dismiss()
        }
        // A null or empty message leaves the layout's own text in place; the same holds for each
        // button label below.
        if (!TextUtils.isEmpty(mBuilder.message)) {
            findViewById<TextView>(R.id.tv_message).text = mBuilder.message
        }
        // This is two-button mode. The neutral button is INVISIBLE rather than GONE, so it still
        // takes up its space in the layout.
        if (TextUtils.isEmpty(mBuilder.neutralText)) {
            if (!TextUtils.isEmpty(mBuilder.positiveText)) {
                findViewById<Button>(R.id.btn_positive).text = mBuilder.positiveText
            }
            if (!TextUtils.isEmpty(mBuilder.negativeText)) {
                findViewById<Button>(R.id.btn_negative).text = mBuilder.negativeText
            }
            findViewById<Button>(R.id.btn_positive).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_negative).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_neutral).visibility = View.INVISIBLE
        } else {
            findViewById<Button>(R.id.btn_positive).visibility = View.INVISIBLE
            findViewById<Button>(R.id.btn_negative).visibility = View.INVISIBLE
            findViewById<Button>(R.id.btn_neutral).visibility = View.VISIBLE
            if (!TextUtils.isEmpty(mBuilder.neutralText)) {
                findViewById<Button>(R.id.btn_neutral).text = mBuilder.neutralText
            }
        }
        // Both flags default to false, so by default neither the back key nor an outside tap
        // closes the dialog. onCancel fires only on such cancels, not when a button dismisses the
        // dialog.
        setCancelable(mBuilder.cancelable)
        setCanceledOnTouchOutside(mBuilder.cancelableTouchOutside)
        setOnCancelListener(mBuilder.onCancel)
        hideSystemUI = mBuilder.hideSystemUI
    }

    override fun show() {
        super.show()
        if (hideSystemUI) {
            window?.hideSystemUI()
        }
    }

    class Builder(val context: Context) {
        @set:JvmName("message") var message: CharSequence? = null

        @set:JvmName("positiveText") var positiveText: CharSequence? = null
        @set:JvmName("onPositive") var onPositive: ((LiveAlertDialog) -> Unit)? = null

        @set:JvmName("negativeText") var negativeText: CharSequence? = null
        @set:JvmName("onNegative") var onNegative: ((LiveAlertDialog) -> Unit)? = null

        @set:JvmName("neutralText") var neutralText: CharSequence? = null
        @set:JvmName("onNeutral") var onNeutral: ((LiveAlertDialog) -> Unit)? = null

        /**
         * No JvmName is needed here, since there is no explicit setOnCancel function for it to
         * clash with.
         */
        var onCancel: DialogInterface.OnCancelListener? = null

        @set:JvmName("cancelable") var cancelable: Boolean = false
        @set:JvmName("cancelableTouchOutside") var cancelableTouchOutside: Boolean = false

        @set:JvmName("hideSystemUI") var hideSystemUI: Boolean = false

        // setter-call forms the callers use
        fun setMessage(value: CharSequence?) { message = value }
        fun setPositiveText(value: CharSequence?) { positiveText = value }
        fun setOnPositive(value: ((LiveAlertDialog) -> Unit)?) { onPositive = value }
        fun setNegativeText(value: CharSequence?) { negativeText = value }
        fun setOnNegative(value: ((LiveAlertDialog) -> Unit)?) { onNegative = value }
        fun setNeutralText(value: CharSequence?) { neutralText = value }
        fun setOnNeutral(value: ((LiveAlertDialog) -> Unit)?) { onNeutral = value }
        fun setCancelable(value: Boolean) { cancelable = value }
        fun setCancelableTouchOutside(value: Boolean) { cancelableTouchOutside = value }
        fun setHideSystemUI(value: Boolean) { hideSystemUI = value }

        /**
         * Each call constructs a new dialog that shares this builder, so texts are taken at build
         * time while callbacks are taken at click time.
         */
        fun build(@StyleRes style: Int = R.style.Dialog): LiveAlertDialog {
            return LiveAlertDialog(this, style)
        }

        fun show(): LiveAlertDialog {
            val liveAlertDialog = build()
            liveAlertDialog.show()
            return liveAlertDialog
        }
    }

}
