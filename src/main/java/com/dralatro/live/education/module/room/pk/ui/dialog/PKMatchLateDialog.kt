/*
 * Shows a cancelable PK lateness notice whose button dismisses it, gated per lesson through
 * PKUtil. Builder holds the context and lesson id, and build() hands itself to the private
 * constructor, whose init sets animation, layout and click handling. show() only displays when
 * PKUtil.isRefuseTheLive returns false, then records the lesson with PKUtil.refuseTheLive.
 */
package com.dralatro.live.education.module.room.pk.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.Button

import androidx.annotation.StyleRes

import com.dralatro.live.education.R
import com.dralatro.live.education.module.room.pk.PKUtil

/**
 * pk 迟到对话框
 */
class PKMatchLateDialog private constructor(private val builder: Builder, @StyleRes private val style: Int):
        Dialog(builder.context, style){

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_pk_match_late)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        this.findViewById<Button>(R.id.btn_know).setOnClickListener {
            this.dismiss()
        }
    }

    override fun show() {
        // A null lesson id becomes an empty string here and in the recording call.
        val refuseTheLive = PKUtil.isRefuseTheLive(builder.context, builder.lessonId ?: "")
        if(!refuseTheLive){
            super.show()
            // Recording happens only after an actual display, so skipped calls change nothing.
            PKUtil.refuseTheLive(builder.context, builder.lessonId ?: "")
        }
    }

    class Builder(val context: Context, val lessonId: String?){
        fun build(@StyleRes style: Int = R.style.alert_dialog): PKMatchLateDialog {
            return PKMatchLateDialog(this, style)
        }
    }

}
