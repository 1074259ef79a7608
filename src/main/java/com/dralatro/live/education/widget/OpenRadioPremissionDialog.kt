/*
 * Dialog made through its nested Builder, which holds the callbacks and cancel flags it reads.
 * Init inflates the layout, wires three buttons and applies the cancel settings. showAddScoreMax
 * and showAddScoreLimit hide ll_micro_setting, show ll_max_add_score, set the title and message,
 * then show the dialog. Builder.show shows the dialog without changing any section, while
 * showScore goes through showAddScoreMax.
 */
package com.dralatro.live.education.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

import androidx.annotation.StyleRes

import com.dralatro.live.education.R

import kotlinx.android.synthetic.main.dialog_open_radio_premission.*

class OpenRadioPremissionDialog private constructor(
    private val mBuilder: Builder,
    @StyleRes val style: Int
) : Dialog(mBuilder.context, style) {

    // Each button handler looks up the builder callback when clicked, runs it if set, and only
    // then dismisses, so the callback gets the dialog while it is still showing.
    init {
        setContentView(R.layout.dialog_open_radio_premission)
        window?.setWindowAnimations(R.style.Dialog_EducationAlert)

        btn_positive.setOnClickListener {
            mBuilder.onPositive?.invoke(this)
            dismiss()
        }
        btn_negative.setOnClickListener {
            mBuilder.onNegative?.invoke(this)
            dismiss()
        }

        // This button only dismisses and has no builder callback.
        btn_i_konw.setOnClickListener {
            dismiss()
        }

        // Both flags default to false in the builder, so unless set, back presses and outside taps
        // do not cancel the dialog.
        setCancelable(mBuilder.cancelable)
        setCanceledOnTouchOutside(mBuilder.cancelableTouchOutside)
        setOnCancelListener(mBuilder.onCancel)
    }

    fun showAddScoreMax(){
        ll_micro_setting.visibility = View.GONE
        ll_max_add_score.visibility = View.VISIBLE

        title.text = mBuilder.context.getString(R.string.education_alert_default_title)
        tv_tip.text = mBuilder.context.getString(R.string.add_score_max)
        show()
    }

    fun showAddScoreLimit(type:Int){
        ll_micro_setting.visibility = View.GONE
        ll_max_add_score.visibility = View.VISIBLE
        var text = ""
        // Types 1 to 6 pick the activity name put into the message; any other value leaves it
        // empty, and the sentence is shown without a name.
        when(type){
            1 -> text = "每日签到"
            2 -> text = "查看课时讲义"
            3 -> text = "查看学习报告"
            4 -> text = "完成巩固练习"
            5 -> text = "观看课时回放"
            6 -> text = "观看直播"
            else ->{}
        }
        title.text = mBuilder.context.getString(R.string.education_alert_default_title)
        tv_tip.text = "领取${text}奖励的次数已达每日上限"
        show()
    }


    // Cancel flags and the cancel listener are read once in the dialog's init, so set them before
    // build. The click callbacks are read at click time, so later changes to them still apply.
    class Builder(val context: Context) {

        var message: CharSequence? = null
        var positiveText: CharSequence? = null
        var onPositive: ((OpenRadioPremissionDialog) -> Unit)? = null

        var negativeText: CharSequence? = null
        var onNegative: ((OpenRadioPremissionDialog) -> Unit)? = null

        var neutralText: CharSequence? = null
        var onNeutral: ((OpenRadioPremissionDialog) -> Unit)? = null

        var cancelable: Boolean = false
        var cancelableTouchOutside: Boolean = false
        var onCancel: DialogInterface.OnCancelListener? = null

        var hideSystemUI: Boolean = false

        /**
         * Each call creates a new dialog, using alert_dialog as the default style.
         */
        fun build(
            @StyleRes style: Int = R.style.alert_dialog
        ): OpenRadioPremissionDialog =
            OpenRadioPremissionDialog(
                this,
                style
            )

        fun show(): OpenRadioPremissionDialog = build().apply { show() }

        /**
         * Builds the dialog and shows the max-score message in one step, returning it so the
         * caller can dismiss it later.
         */
        fun showScore(): OpenRadioPremissionDialog = build().apply { showAddScoreMax() }

    }

}
