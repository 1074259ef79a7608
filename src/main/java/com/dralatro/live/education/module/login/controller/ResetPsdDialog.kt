/*
 * Shows a password-change dialog configured through its nested Builder, which holds the button
 * callbacks, cancel settings and the flag for hiding system UI. The constructor reads the cancel
 * settings once, while the callbacks and hideSystemUI are read later on click and show. The three
 * inputs are cleared on every show, and their current text is read through oldPsd, newPsd and
 * confirmPsd, typically inside onPositive. Assigning state drives the progress spinner: LOADING
 * shows it, WAITING and OUTDATED hide it, and each change is logged with Timber.
 */
package com.dralatro.live.education.module.login.controller

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import androidx.annotation.StyleRes

import com.dralatro.live.education.R
import com.dralatro.live.education.extension.hideSystemUI

import kotlin.properties.Delegates

import timber.log.Timber

class ResetPsdDialog private constructor(private val mBuilder: Builder, @StyleRes val style: Int): Dialog(mBuilder.context,style), View.OnClickListener {

    /**
     * The observer runs after every assignment, even one that repeats the current value. The
     * initial WAITING does not trigger it, so the spinner keeps its layout visibility until state
     * is first set.
     */
    var state: ApplyResponseDialogState by Delegates.observable(ApplyResponseDialogState.WAITING){
        _, old, new ->
        Timber.d("ApplyResponseDialogState changed from $old to $new")
        when (new) {
            ApplyResponseDialogState.WAITING -> {
                findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
            }
            ApplyResponseDialogState.LOADING -> {
                findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            }
            ApplyResponseDialogState.OUTDATED -> {
                findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Cancel settings are copied from the builder here, so changing them on the Builder after
     * build has no effect on this dialog.
     */
    init {
        window?.apply {
            setWindowAnimations(R.style.Dialog_EducationAlert)
        }
        setContentView(R.layout.dialog_reset_psd)
        findViewById<Button>(R.id.btn_positive).setOnClickListener(this)
        findViewById<Button>(R.id.btn_negative).setOnClickListener(this)
        setOnCancelListener(mBuilder.onCancel)
        setCancelable(mBuilder.cancelable)
        setCanceledOnTouchOutside(mBuilder.cancelableTouchOutside)
    }

    enum class ApplyResponseDialogState{
        WAITING,OUTDATED,LOADING
    }

    override fun show() {
        super.show()
        // Clearing after super.show ensures a reused dialog never shows text typed during an
        // earlier opening.
        reset()
        if (mBuilder.hideSystemUI) {
            window?.apply {
                hideSystemUI()
            }
        }
    }

    fun reset(){
        findViewById<EditText>(R.id.oldpsd).setText("")
        findViewById<EditText>(R.id.newpsd).setText("")
        findViewById<EditText>(R.id.confirmpsd).setText("")
    }

    val oldPsd: String
        get() = findViewById<EditText>(R.id.oldpsd).text.toString()
    val newPsd: String
        get() = findViewById<EditText>(R.id.newpsd).text.toString()
    val confirmPsd: String
        get() = findViewById<EditText>(R.id.confirmpsd).text.toString()

    /**
     * Each button hands the dialog itself to the matching callback. A null callback makes the tap
     * do nothing, and neither branch dismisses the dialog.
     */
    override fun onClick(v: View) {
        when(v.id){
            cn.dorvemex.live.education.air.R.id.btn_negative -> mBuilder.onNegative?.invoke(this)
            cn.dorvemex.live.education.air.R.id.btn_positive -> mBuilder.onPositive?.invoke(this)
        }
    }

    class Builder(val context: Context) {
        var onNegative: ((ResetPsdDialog) ->Unit)? = null
        var onPositive: ((ResetPsdDialog) -> Unit)? = null
        var onCancel: DialogInterface.OnCancelListener? = null
        var marginStart: Int = 0
        var hideSystemUI: Boolean = false
        var cancelableTouchOutside = true
        var cancelable = false

        /**
         * show() calls build without an argument, so it always uses R.style.Dialog. A custom style
         * needs build(style) followed by show on the result.
         */
        fun build(@StyleRes style: Int = R.style.Dialog): ResetPsdDialog = ResetPsdDialog(this, style)

        fun show(): ResetPsdDialog{
            val dialog = build()
            dialog.show()
            return dialog
        }
    }

}
