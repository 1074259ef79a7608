/*
 * Shows a dialog with one switch for the SMS setting. A user toggle is passed to the listener and
 * disables the switch until `onUpdateSmsSettingCompleted` reports the result. On failure the
 * switch is flipped back. Changes made in code through `updateSmsSetting` are kept from reaching
 * the listener by the `isManualCheck` flag.
 */
package com.dralatro.live.education.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import com.dralatro.live.education.R
import com.suke.widget.SwitchButton
import kotlinx.android.synthetic.main.dialog_sms_setting.*
import timber.log.Timber

class SmsSettingDialog(context: Context) :
        Dialog(context),
        SwitchButton.OnCheckedChangeListener {

    /**
     * False only while `updateSmsSetting` sets the switch itself.
     */
    private var isManualCheck = true

    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        Timber.d("isChecked: $isChecked")
        if (isManualCheck) {
            // Disabled so no further toggles start while a change is pending.
            switcher.isEnabled = false
            mOnCheckedChangeListener?.onCheckedChanged(isChecked)
        }
    }


    init {
        window?.apply {
            // `requestFeature` has to come before `setContentView`, which is why it runs first.
            requestFeature(Window.FEATURE_NO_TITLE)
            setGravity(Gravity.CENTER)
            setWindowAnimations(R.style.Dialog_EducationAlert)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        setContentView(R.layout.dialog_sms_setting)
        switcher.setOnCheckedChangeListener(this)
    }

    interface OnCheckedChangeListener {

        fun onCheckedChanged(enable: Boolean)
    }

    private var mOnCheckedChangeListener: OnCheckedChangeListener? = null

    /**
     * 设置开关状态变化监听
     */
    fun setOnConfirmListener(listener: OnCheckedChangeListener) {
        this.mOnCheckedChangeListener = listener
    }

    fun updateSmsSetting(enable: Boolean) {
        isManualCheck = false
        // Setting `isChecked` fires `onCheckedChanged`, which sees the flag as false and skips the
        // listener.
        switcher.isChecked = enable
        isManualCheck = true
    }

    fun onUpdateSmsSettingCompleted(success: Boolean) {
        if (!success) {
            // On failure the switch goes back to its previous state without notifying the listener
            // again.
            updateSmsSetting(!switcher.isChecked)
        }
        switcher.isEnabled = true
    }
}
