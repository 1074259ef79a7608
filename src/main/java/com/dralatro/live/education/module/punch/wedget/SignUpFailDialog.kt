/*
 * Shows a dialog that explains why a punch sign-up failed. Builder holds the context, error code
 * and message, and build() only creates the dialog with the chosen theme, so the caller still has
 * to show it. The constructor inflates the layout, makes both buttons simply dismiss it, then lets
 * setMessage pick the text from the error code.
 */
package com.dralatro.live.education.module.punch.wedget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.annotation.StyleRes

import com.dralatro.live.education.R
import com.dralatro.live.education.module.punch.api.PunchConstants

/**
 * The constructor is private, so instances come only from Builder.build, which passes the theme on
 * to Dialog.
 */
class SignUpFailDialog private constructor(private val builder: Builder, @StyleRes val style: Int) : Dialog(builder.context, style){

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_punch_sign_up_fail)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val ibClose: TextView = findViewById(R.id.btn_sign_up_fail_close)
        ibClose.setOnClickListener {
            dismiss()
        }
        val btnKnown = findViewById<Button>(R.id.btn_known)
        btnKnown.setOnClickListener {
            dismiss()
        }
        // Runs after setContentView because setMessage looks up views in the inflated layout.
        setMessage()
    }

    /**
     * A credit shortage shows two string resources and reveals the second tip. Either conflict
     * code shows a fixed conflict text with the tip hidden. Any other code shows the caller's
     * errorMsg unchanged.
     */
    private fun setMessage(){
        if(builder.errorCode == PunchConstants.RES_CODE_CREDIT) {
            findViewById<TextView>(R.id.tv_sign_up_fail).setText(R.string.lack_credit)
            findViewById<TextView>(R.id.tv_second_tip).setText(R.string.get_credit_tip)
            findViewById<TextView>(R.id.tv_second_tip).visibility = View.VISIBLE
        } else if(builder.errorCode== PunchConstants.RES_CODE_PUNCH_CONFLICT ||
            builder.errorCode== PunchConstants.RES_CODE_PUNCH_CONFLICT2) {
            findViewById<TextView>(R.id.tv_sign_up_fail).text = "与已报名的打卡活动时间冲突"
            findViewById<TextView>(R.id.tv_second_tip).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_sign_up_fail).text = builder.errorMsg
            findViewById<TextView>(R.id.tv_second_tip).visibility = View.GONE
        }
    }

    /**
     * build defaults to R.style.alert_dialog when no style is given.
     */
    class Builder(val context: Context, val errorCode: Int, val errorMsg: String){

        fun build(@StyleRes style: Int = R.style.alert_dialog): SignUpFailDialog{
            return SignUpFailDialog(this, style)
        }
    }
}
