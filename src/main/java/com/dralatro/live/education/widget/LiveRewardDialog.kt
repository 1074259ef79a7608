/*
 * Shows a short-lived reward popup with an animated badge and logs a classroom-reward statistics
 * event. Callers get an instance from Builder and call showReward, which fills the texts and posts
 * a show message to a lazily built Handler. That handler shows the dialog, starts the badge
 * animation and schedules its own dismissal two seconds later. Dismissing clears the handler, so
 * the next showReward builds a fresh one.
 */
package com.dralatro.live.education.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Message
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StyleRes

import com.dralatro.live.education.R
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page

import org.json.JSONObject

class LiveRewardDialog private constructor(private val mBuilder: Builder, @StyleRes private val style: Int) : Dialog(mBuilder.context, style) {

    /**
     * Built by initMsg and set back to null by the dismiss listener; the no-argument Handler binds
     * to the looper of the thread that calls showReward.
     */
    private var mHandler:Handler? = null
    private val STATE_SHOW = 1
    private val STATE_DISMISS = 2
    private val DELAY_SHOW_TIME = 2000L

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_live_reward)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // Dropping pending messages means a user dismissal by back key or outside touch also
        // cancels the scheduled STATE_DISMISS.
        setOnDismissListener {
            mHandler?.removeCallbacksAndMessages(null)
            mHandler = null
        }
    }

    private fun initMsg() {
        if (mHandler == null) {
            mHandler = object : Handler() {

                override fun handleMessage(msg: Message) {
                    when (msg.what) {
                        STATE_SHOW -> {
                            // Cancelling the pending dismiss first restarts the timer, so a show
                            // at 0 ms and another at 1500 ms keep the dialog up until 3500 ms.
                            removeMessages(STATE_DISMISS)
                            val demo: AnimationDrawable?  = findViewById<ImageView>(R.id.reward_badge).drawable as? AnimationDrawable
                            demo?.start()
                            if (!isShowing) {
                                show()
                            }
                            sendEmptyMessageDelayed(STATE_DISMISS, DELAY_SHOW_TIME)
                        }
                        STATE_DISMISS -> {
                            val demo: AnimationDrawable?  = findViewById<ImageView>(R.id.reward_badge).drawable as? AnimationDrawable
                            demo?.stop()
                            if (isShowing) {
                                dismiss()
                            }
                        }
                    }
                }

            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun showReward(score: Int, rewardReason:String,studentName: String = "",lessonId:String?="") {
        try {
            // This must run before sending, since mHandler is null after construction and after
            // each dismissal, and the ?. call would then send nothing.
            initMsg()
            if (rewardReason.isEmpty()){
                if (studentName.isEmpty()){
                    findViewById<TextView>(R.id.tv_praise_reason).text = mBuilder.context.resources.getString(R.string.live_praise_me)
                    findViewById<TextView>(R.id.tv_reward_score).text = "学分+${score}    经验+${score}"
                    mHandler?.sendEmptyMessage(STATE_SHOW)
                    ClientStatisticsManager.onEvent(mBuilder.context, JSONObject().apply {
                        put(Key.PAGE_NAME, Page.LIVE)
                        put(Key.EVEBT_ID, "课堂奖励")
                        put(Key.EVEBT_LABEL, "被老师表扬了")

                    }, JSONObject().apply {
                        put(Key.RECEIVE_CREDIT, score)
                        put(Key.RECEIVE_EXP, score)
                        if (!lessonId.isNullOrEmpty()){
                            put(Key.LESSON_ID, lessonId)
                        }
                    })

                }
            }else{
                findViewById<TextView>(R.id.tv_praise_reason).text = rewardReason
                findViewById<TextView>(R.id.tv_reward_score).text = studentName
                mHandler?.sendEmptyMessage(STATE_SHOW)
                ClientStatisticsManager.onEvent(mBuilder.context, JSONObject().apply {
                    put(Key.PAGE_NAME, Page.LIVE)
                    put(Key.EVEBT_ID, "课堂奖励")
                    put(Key.EVEBT_LABEL, rewardReason)

                }, JSONObject().apply {
                    put(Key.RECEIVE_CREDIT, score)
                    put(Key.RECEIVE_EXP, score)
                    if (!lessonId.isNullOrEmpty()){
                        put(Key.LESSON_ID, lessonId)
                    }
                })
            }

        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    class Builder(val context: Context) {
        fun build(@StyleRes style: Int = R.style.transparentDialog):LiveRewardDialog {
            return LiveRewardDialog(this,style)
        }
    }

}
