/*
 * Shows a modal reward popup with a score line and an optional experience line. Its look is set up
 * through the nested Builder, whose fields are copied into the views once in init. The show
 * overload that takes arguments rewrites the same two lines on an existing dialog and shows it
 * again, so one instance can be reused. Both show paths end in the overridden show(), which hides
 * the system UI after the window appears when the builder asked for it.
 */
package com.dralatro.live.education.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StyleRes
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.hideSystemUI

class IntegralDialog private constructor(private val mBuilder: Builder, @StyleRes val style: Int)
    : Dialog(mBuilder.context, style) {

    private var hideSystemUI: Boolean = false

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        hideSystemUI = mBuilder.hideSystemUI
        setContentView(R.layout.dialog_integral)
        findViewById<Button>(R.id.btn_finish).setOnClickListener {
            dismiss()
        }
        // A negative score shows fixed limit text instead of a number, but zero still renders:
        // type "A" with score 0 gives "+A0".
        if (mBuilder.score < 0) {
            findViewById<TextView>(R.id.integral_score).text = "今日已达上限"
        } else {
            findViewById<TextView>(R.id.integral_score).text = "+${mBuilder.type}${mBuilder.score}"
        }
        // Experience of zero or below hides both the value and its label, so the builder default
        // of -1 hides them.
        if (mBuilder.experience <= 0) {
            findViewById<TextView>(R.id.tv_experience).visibility = View.GONE
            findViewById<TextView>(R.id.tv_experience_key).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_experience).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_experience_key).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_experience).text = "+${mBuilder.type}${mBuilder.experience}"
        }
        // The back key cancels the dialog, but taps outside it are ignored.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        super.show()
        if (hideSystemUI) {
            window?.hideSystemUI()
        }
    }

    /**
     * Applies the same rules as init, but from the arguments, leaving the builder values
     * untouched; for example, score 3 with experience 0 shows "+3" and no experience row.
     */
    fun show(type: String = "", score: Int, experience: Int = -1) {
        if (score < 0) {
            findViewById<TextView>(R.id.integral_score).text = "今日已达上限"
        } else {
            findViewById<TextView>(R.id.integral_score).text = "+$type$score"
        }
        if (experience <= 0) {
            findViewById<TextView>(R.id.tv_experience).visibility = View.GONE
            findViewById<TextView>(R.id.tv_experience_key).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_experience).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_experience_key).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_experience).text = "+$type$experience"
        }
        show()
    }

    class Builder(val context: Context) {

        var hideSystemUI: Boolean = false

        var type = ""

        var score = 0

        var experience = -1

        fun build(@StyleRes style: Int = R.style.alert_dialog): IntegralDialog {
            return IntegralDialog(this, style)
        }

        fun show() {
            build().show()
        }

    }

}
