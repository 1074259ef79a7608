/*
 * Shows a modal connection-request dialog whose icon, texts, spinner and three buttons switch
 * between waiting, loading and outdated layouts when state is assigned. A Builder collects click
 * callbacks, cancel behaviour and a system-UI flag. The private constructor reads the cancel
 * settings once in init, so changing them after build has no effect. Clicks route through onClick
 * to the matching builder lambda, which runs with the dialog as receiver so it can change state or
 * dismiss.
 */
package com.dralatro.live.education.rtn.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StyleRes
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.hideSystemUI
import kotlin.properties.Delegates
import timber.log.Timber

@Suppress("ReplaceSingleLineLet")
class ApplyResponseDialog private constructor(
    private val mBuilder: Builder,
    @StyleRes val style: Int
) : Dialog(mBuilder.context, style), View.OnClickListener {

    /**
     * The observer runs only on assignment, so the initial WAITING value does not touch the views;
     * the layout's own defaults show until state is first set. Assigning the same value again
     * reapplies it. Each branch sets all six views, so any order of transitions leaves nothing
     * stale behind.
     */
    var state: ApplyResponseDialogState by Delegates.observable(ApplyResponseDialogState.WAITING) { property, oldValue, newValue ->
        Timber.d("ApplyResponseDialogState changed from $oldValue to $newValue")
        when (newValue) {
            // Only the neutral button stays visible, so only onNeutral can be triggered in this
            // state.
            ApplyResponseDialogState.OUTDATED -> {
                findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                findViewById<Button>(R.id.btn_positive).visibility = View.INVISIBLE
                findViewById<Button>(R.id.btn_negative).visibility = View.INVISIBLE
                findViewById<Button>(R.id.btn_neutral).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_rtn_apply_fail)
                findViewById<TextView>(R.id.title).text = context.getString(R.string.unable_to_connect)
                findViewById<TextView>(R.id.message).text = context.getString(R.string.teacher_is_busy)
            }
            ApplyResponseDialogState.WAITING -> {
                findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                findViewById<Button>(R.id.btn_positive).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_negative).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_neutral).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_rtn_apply_waiting)
                findViewById<TextView>(R.id.title).text = context.getString(R.string.ready_to_connect_teacher)
                findViewById<TextView>(R.id.message).text = context.getString(R.string.teacher_open_apply)
            }
            // Every button is hidden while loading, so no callback can fire until another state is
            // assigned.
            ApplyResponseDialogState.LOADING -> {
                findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_positive).visibility = View.INVISIBLE
                findViewById<Button>(R.id.btn_negative).visibility = View.INVISIBLE
                findViewById<Button>(R.id.btn_neutral).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_rtn_apply_waiting)
                findViewById<TextView>(R.id.title).text = context.getString(R.string.please_wait)
                findViewById<TextView>(R.id.message).text = context.getString(R.string.request_connect_teacher)
            }
            else -> {}
        }
    }

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert)
        // This must run before the findViewById calls below and before any state assignment, or
        // the lookups find no views.
        setContentView(R.layout.dialog_apply_response)
        findViewById<Button>(R.id.btn_positive).setOnClickListener(this)
        findViewById<Button>(R.id.btn_negative).setOnClickListener(this)
        findViewById<Button>(R.id.btn_neutral).setOnClickListener(this)
        // With the builder defaults, back press and outside touch do not dismiss the dialog, and
        // onCancel may be null.
        setOnCancelListener(mBuilder.onCancel)
        setCancelable(mBuilder.cancelable)
        setCanceledOnTouchOutside(mBuilder.cancelableTouchOutside)
    }

    override fun show() {
        super.show()
        // Applied after super.show so the window is already displayed when its system UI is
        // hidden.
        if (mBuilder.hideSystemUI) {
            window?.let {
                it.hideSystemUI()
            }
        }
    }

    /**
     * A null lambda makes the click do nothing, and no click dismisses the dialog automatically.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_positive -> {
                mBuilder.onPositive?.invoke(this)
            }
            R.id.btn_negative -> {
                mBuilder.onNegative?.invoke(this)
            }
            R.id.btn_neutral -> {
                mBuilder.onNeutral?.invoke(this)
            }
        }
    }

    /**
     * Callbacks are read at click time, so changing them after build still takes effect.
     */
    class Builder(val context: Context) {
        var marginStart = 0
        var onPositive: (ApplyResponseDialog.() -> Unit)? = null
        var onNegative: (ApplyResponseDialog.() -> Unit)? = null
        var onNeutral: (ApplyResponseDialog.() -> Unit)? = null
        var onCancel: DialogInterface.OnCancelListener? = null
        var cancelable: Boolean = false
        var cancelableTouchOutside: Boolean = false
        var hideSystemUI: Boolean = false

        fun build(@StyleRes style: Int = R.style.Dialog): ApplyResponseDialog {
            return ApplyResponseDialog(this, style)
        }

        /**
         * Uses the default R.style.Dialog theme; call build with a style to use another theme.
         */
        fun show(): ApplyResponseDialog {
            return build().apply {
                show()
            }
        }
    }

    enum class ApplyResponseDialogState {
        WAITING, OUTDATED, LOADING
    }
}
