/*
 * Shows the dialog_user_info layout as a dialog that can be cancelled by back or an outside touch,
 * with its own window animation. Instances come only from Builder.build, whose theme defaults to
 * alert_dialog.
 */
package com.dralatro.live.education.widget

import android.app.Dialog
import android.content.Context
import androidx.annotation.StyleRes
import com.dralatro.live.education.R

/**
 * 用户信息窗口
 */
class UserInfoDialog private constructor(
    private val builder: Builder,
    @StyleRes private val style: Int,
) :
    Dialog(builder.context, style) {

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_user_info)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    class Builder(val context: Context) {
        fun build(@StyleRes style: Int = R.style.alert_dialog): UserInfoDialog = UserInfoDialog(this, style)
    }
}
