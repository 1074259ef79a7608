/*
 * Shows a cancellable dialog offering a new-user credit reward, created through its Builder. The
 * reward button notifies the optional listener and then dismisses. The close button, or a tap
 * outside, only dismisses.
 */
package com.dralatro.live.education.module.credit.wedget

import android.app.Dialog
import android.content.Context
import androidx.annotation.StyleRes
import com.dralatro.live.education.R
import kotlinx.android.synthetic.main.dialog_reward_credit_new.*

class NewUserRewardDialog private constructor(
        private val mBuilder: Builder,
        @StyleRes private val style: Int)
    : Dialog(mBuilder.context, style) {

    class Builder(val context: Context) {
        fun build(@StyleRes style: Int = R.style.alert_dialog): NewUserRewardDialog {
            return NewUserRewardDialog(this, style)
        }
    }

    // Assigned by the caller after build(). While it is null, the reward button just closes the
    // dialog.
    var listener: NewUserRewardListener? = null

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_reward_credit_new)
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)

        btn_close.setOnClickListener {
            dismiss()
        }

        btn_reward.setOnClickListener {
            // The callback runs before dismiss(), so the dialog is still showing when the listener
            // reacts.
            listener?.onRewardNewUserCredit()
            dismiss()
        }
    }

    interface NewUserRewardListener {
        fun onRewardNewUserCredit()
    }
}
