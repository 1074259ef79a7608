/*
 * Displays a cancelable reward-credit notice whose close button and known button both only dismiss
 * it. Instances come only from Builder.build, which defaults to the alert_dialog style. Init
 * applies the window animation and layout, so the dialog is ready to show once built, with no
 * further setup calls.
 */
package com.dralatro.live.education.module.punch.wedget

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView

import androidx.annotation.StyleRes

import com.dralatro.live.education.R

class RewordCreditDialog private constructor(private val builder: Builder, @StyleRes val style: Int) :
    Dialog(builder.context, style) {

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_punch_reword_credit)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.btn_reword_credit_close).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_known).setOnClickListener {
            dismiss()
        }
    }

    class Builder(val context: Context) {
        fun build(@StyleRes style: Int = R.style.alert_dialog): RewordCreditDialog = RewordCreditDialog(this, style)
    }
}
