/*
 * Shows a dialog confirming a punch sign-up with the punch time and the credit spent. showDialog
 * fills the two texts, sets RefreshUtil.punchBonus and shows the dialog. Every way of closing it
 * reports to the listener through one dismiss listener: the known button, the close view, back, or
 * an outside touch.
 */
package com.dralatro.live.education.module.punch.wedget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView

import androidx.annotation.StyleRes

import com.dralatro.live.education.R
import com.dralatro.live.education.util.RefreshUtil

class SignUpSuccessDialog private constructor(private val builder: Builder, @StyleRes val style: Int) : Dialog(builder.context, style){

    /**
     * Read only at dismiss time, so it may be set after build; if it is null, no one is notified.
     */
    var listener: SignUpListener?= null
    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_punch_sign_up)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val btnKnown = findViewById<Button>(R.id.btn_known)
        btnKnown.setOnClickListener {
            dismiss()
        }
        val ibClose: TextView = findViewById(R.id.btn_sign_up_success_close)
        ibClose.setOnClickListener {
            dismiss()
        }

        setOnDismissListener {
            listener?.onSignUpComplete()
        }
    }

    @SuppressLint("SetTextI18n")
    fun showDialog(time: String, credit: Int = 10){
        // Set on every call, before the dialog appears.
        RefreshUtil.punchBonus = true
        findViewById<TextView>(R.id.tv_punch_time).text = "打卡时间：$time"
        findViewById<TextView>(R.id.tv_sign_up_success).text =  "参加成功并且已投入 $credit 学分！"
        show()
    }

    class Builder(val context: Context){

        fun build(@StyleRes style: Int = R.style.alert_dialog): SignUpSuccessDialog{
            return SignUpSuccessDialog(this, style)
        }
    }

    interface SignUpListener{
        fun onSignUpComplete()
    }
}
