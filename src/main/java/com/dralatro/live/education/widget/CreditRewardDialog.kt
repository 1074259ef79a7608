/*
 * Shows a reward popup that lists the credit and experience gained for an activity, with looping
 * shine animations and a sound. A Builder holds the receive callback and creates the dialog. The
 * init block wires up the layout, the button and the dismiss handling. showDialog fills in the
 * texts, starts the animations and sound, then shows the dialog. Dismissing it by button, back key
 * or outside touch stops the animations and releases the media player.
 */
package com.dralatro.live.education.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.AnimationDrawable
import android.view.View
import androidx.annotation.StyleRes
import com.dralatro.live.education.R
import com.dralatro.live.education.util.MediaPlayerManager
import com.dralatro.live.education.util.setOnclickAnimation
import kotlinx.android.synthetic.main.dialog_credit_reward.*

class CreditRewardDialog private constructor(private val mBuilder: Builder, @StyleRes val style: Int) : Dialog(mBuilder.context, style) {

    // Collects the receive callback; build always applies the alert_dialog style.
    class Builder(val context: Context) {
        var onClickReceive: ((CreditRewardDialog)->Unit)? = null

        fun build(): CreditRewardDialog {
            return CreditRewardDialog(this, R.style.alert_dialog)
        }
    }

    private var mMediaPlayerManager: MediaPlayerManager? = null

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_credit_reward)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        mMediaPlayerManager = MediaPlayerManager(mBuilder.context)
        btn_receive.setOnclickAnimation()
        // The callback runs before dismiss, so it still sees the dialog showing; dismiss then
        // triggers the cleanup listener below.
        btn_receive.setOnClickListener { v: View ->
            mBuilder.onClickReceive?.invoke(this)
            dismiss()
        }
        setOnDismissListener { d: DialogInterface ->
            // 停止背景动画
            (iv_credit_shiny.drawable as? AnimationDrawable)?.stop()
            (iv_exp_shiny.drawable as? AnimationDrawable)?.stop()
            (iv_shiny_star.drawable as? AnimationDrawable)?.stop()
            mMediaPlayerManager?.release()
        }
    }

    @SuppressLint("SetTextI18n")
    fun showDialog(type: Int, credit: Int, exp: Int, limit: Int = -1) {
        // Any exception while filling views or showing is printed and swallowed, so the dialog
        // just stays hidden.
        try {
            // Skipped entirely while already visible, so a second call does not overwrite the
            // texts or restart the sound.
            if (!isShowing) {
                // The default -1 and anything above 10 hide the tip; e.g. limit 3 shows the tip
                // with 3, and limit 0 shows it with 0.
                if (limit in 0..10) {
                    tv_limit_tip.visibility = View.VISIBLE
                    tv_limit_tip.text = "今日可领取次数剩余 $limit 次"
                } else {
                    tv_limit_tip.visibility = View.GONE
                }
                // Any type outside 1 to 6 leaves the label empty.
                tv_detail.text = when(type) {
                    // 1:签到，2:课时讲义，3:学习报告，4:完成巩固，5：课时回放,6：观看直播
                    1 -> "每日签到"
                    2 -> "查看课时讲义"
                    3 -> "查看学习报告"
                    4 -> "完成巩固练习"
                    5 -> "观看课时回放"
                    6 -> "观看直播"
                    else -> ""
                }
                tv_credit.text = "学分 +$credit"
                tv_exp.text = "经验值 +$exp"
                // 开启背景动画
                (iv_credit_shiny.drawable as? AnimationDrawable)?.start()
                (iv_exp_shiny.drawable as? AnimationDrawable)?.start()
                (iv_shiny_star.drawable as? AnimationDrawable)?.start()
                mMediaPlayerManager?.playSoundByName("sound/credit_reward.mp3")
                show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
