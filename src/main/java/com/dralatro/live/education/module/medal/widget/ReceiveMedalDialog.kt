/*
 * Shows a one-off dialog with a medal's icon, name with level and description, plus an extra label
 * when the medal is marked hidden. The close button or a tap outside dismisses it. A Builder
 * supplies the context, and showDialog fills the views from a MedalBean before showing.
 */
package com.dralatro.live.education.module.medal.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.annotation.StyleRes
import com.dralatro.live.education.R
import com.dralatro.live.education.module.medal.MedalUtils
import com.dralatro.live.education.module.medal.data.MedalBean
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.dialog_receive_medal.*

class ReceiveMedalDialog private constructor(private val mBuilder: Builder, @StyleRes private val style: Int) : Dialog(mBuilder.context, style) {

    class Builder(val context: Context?) {
        fun build(@StyleRes style: Int = R.style.alert_dialog): ReceiveMedalDialog {
            return ReceiveMedalDialog(this, style)
        }
    }

    init {
        // The window animation is set before the content view; when there is no window the
        // animation is skipped.
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_receive_medal)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        btn_close.setOnClickListener {
            dismiss()
        }
    }

    @SuppressLint("SetTextI18n")
    fun showDialog(bean: MedalBean) {
        // A call while already showing is ignored, so the first medal stays on screen.
        if (!isShowing) {
            val iconUrl = bean.icon_url
            if (iconUrl.isNotEmpty()) {
                Picasso.with(mBuilder.context).load(iconUrl).into(iv_medal)
            }

            tv_name.text = bean.name + MedalUtils.checkLevel(bean.level)
            tv_description.text = bean.description
            tv_hidden.visibility = if (bean.hidden) {
                View.VISIBLE
            } else {
                View.GONE
            }
            show()
        }
    }
}
