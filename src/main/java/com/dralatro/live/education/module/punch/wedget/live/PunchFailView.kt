/*
 * Shows the failed-punch panel. init stores the data bean and the listener. show then fills the
 * statistics rows, the streak tip and the countdown, and uses the status code to pick whether the
 * next-lesson info block, the sign-up button or neither is visible. init must run before show,
 * because data is lateinit and every show path reads it. hide makes the panel gone and releases
 * the countdown that show started, and the sign-up button passes clicks to the listener only when
 * DelayClick allows.
 */
package com.dralatro.live.education.module.punch.wedget.live

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.R
import com.dralatro.live.education.module.punch.data.ContinuousPunchRewards
import com.dralatro.live.education.module.punch.data.PunchInfoBean
import com.dralatro.live.education.util.DelayClick
import com.dralatro.live.education.util.RefreshUtil

class PunchFailView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Callback for the sign-up-next-lesson button, called only when
     * DelayClick.canClickByTime(DELAY_500MS) returns true in the init block.
     */
    interface PunchFailListener {
        fun onFailPunchNext()
    }

    private lateinit var data: PunchInfoBean
    private var listener: PunchFailListener? = null

    /**
     * Must be called before show. A null listener makes button clicks do nothing, and because the
     * click handler reads the field at click time, calling this after construction still wires the
     * button.
     */
    fun init(data: PunchInfoBean, listener: PunchFailListener?) {
        this.data = data
        this.listener = listener
    }

    init {
        View.inflate(context, R.layout.layout_punch_fail, this)
        findViewById<Button>(R.id.btn_sign_up_next_lesson).setOnClickListener {
            if (DelayClick.canClickByTime(DelayClick.DELAY_500MS)) {
                listener?.onFailPunchNext()
            }
        }
    }

    /**
     * Makes the panel visible and fills every statistic from data, so it throws
     * UninitializedPropertyAccessException if init was never called.
     */
    @SuppressLint("SetTextI18n")
    private fun setStatistics() {
        visibility = VISIBLE

        findViewById<TagTextView>(R.id.tv_sign_up_num).apply {
            // 参加人数
            setText("参加人数", data.num_joined.toString())
        }
        findViewById<TagTextView>(R.id.tv_credit).apply {
            // 学分池
            setText("学分池", data.score_total.toString())
        }
        findViewById<TagTextView>(R.id.tv_complete_num).apply {
            // 完成目标人数
            setText("完成目标人数", data.num_punched.toString())
        }
        findViewById<TagTextView>(R.id.tv_ave_credit).apply {
            // 我的学分奖励
            setText("我的奖励", data.score_deserved.toString(), true)
        }

        // These two rows get fixed text first. tv_punch_num is set again from data just below, and
        // tv_punch_num_tip is always replaced, either by a matching tier or by the next-tier tip.
        findViewById<TagTextView>(R.id.tv_punch_num).apply {
            setText("连续打卡次数", "15")
        }
        findViewById<TagTextView>(R.id.tv_punch_num_tip).apply {
            setText("再连续打卡6次，可获得10学分", "")
        }
        findViewById<TagTextView>(R.id.tv_punch_num).apply {
            // 连续打卡次数
            setText("连续打卡次数", data.continuous_punch_num.toString())
        }
        // Looks for a tier whose punch_num equals the current streak. If several tiers match, the
        // last one's reward stays on the tip, and the fallback below runs only when none matches.
        var find = false
        data.continuous_punch_rewards.forEach {
            if (it.punch_num == data.continuous_punch_num) {
                findViewById<TagTextView>(R.id.tv_punch_num_tip).apply {
                    // 连续打卡奖励
                    setText("连续打卡奖励", it.punch_reward.toString(), true)
                }
                find = true
            }
        }
        if (!find) {
            // Below a streak of 20, the tier (20, 1) is the default and upper bound: only tiers above
            // the current streak and below 20 replace it. From a streak of 20 on, the lowest tier
            // above the streak is used, and the tip is cleared if there is none.
            // For example, with a streak of 14 and tiers 7, 15 and 21,
            // next becomes 15 and the tip reads 1 more punch. With a streak of 18 and only tier
            // 21, the default stays and the tip reads 2 more punches for 1 credit.
            val next = ContinuousPunchRewards(20, 1) //返回大于当前打卡次数的最小的一个值
            data.continuous_punch_rewards.forEach {
                if (data.continuous_punch_num < it.punch_num
                        && (it.punch_num < next.punch_num || next.punch_num <= data.continuous_punch_num)) {
                    next.punch_num = it.punch_num
                    next.punch_reward = it.punch_reward
                }
            }
            findViewById<TagTextView>(R.id.tv_punch_num_tip).apply {
                // 距下一档连续打卡奖励的提示
                if (next.punch_num > data.continuous_punch_num) {
                    setText("再连续打卡" + (next.punch_num - data.continuous_punch_num)
                            + "次，可获得" + next.punch_reward + "学分", "")
                } else {
                    setText("", "")
                }
            }
        }

        // The countdown is started again on each show and released only in hide.
        findViewById<CountdownView>(R.id.tv_countdown).apply {
            // 倒计时
            startCountdowm(0, data.end_time)
        }
    }

    /**
     * Statistics are refreshed on every call. A status other than the three handled ones leaves
     * the info block and the button as the previous call left them.
     */
    fun show(status: Int) {
        setStatistics()
        if (status == ViewStatus.VIEW_PUNCH_FAIL_AND_INFO) {
            onShowFailInfo()
        } else if (status == ViewStatus.VIEW_PUNCH_FAIL_AND_BUTTON) {
            onShowFailButton()
        } else if (status == ViewStatus.VIEW_PUNCH_FAIL) {
            onShowFail()
        }
    }

    fun hide() {
        visibility = GONE
        findViewById<CountdownView>(R.id.tv_countdown).release()
    }

    /**
     * Sets the shared RefreshUtil.punchBonus flag, which PunchNextLessonView also sets, then shows
     * the next lesson time and hides the sign-up button.
     */
    private fun onShowFailInfo() {
        // 设置得学分标识
        RefreshUtil.punchBonus = true

        findViewById<TextView>(R.id.tv_next_time).apply {
            text = data.next_time
        }
        findViewById<ConstraintLayout>(R.id.ll_next_lesson_info).visibility = VISIBLE
        findViewById<Button>(R.id.btn_sign_up_next_lesson).visibility = GONE
    }

    private fun onShowFailButton() {
        findViewById<ConstraintLayout>(R.id.ll_next_lesson_info).visibility = GONE
        findViewById<Button>(R.id.btn_sign_up_next_lesson).visibility = VISIBLE
    }

    private fun onShowFail() {
        findViewById<ConstraintLayout>(R.id.ll_next_lesson_info).visibility = GONE
        findViewById<Button>(R.id.btn_sign_up_next_lesson).visibility = GONE
    }

}
