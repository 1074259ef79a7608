/*
 * Shows a punch-in success panel filled from a PunchInfoBean. init stores the bean and listener.
 * show then fills the statistics, starts the countdown and picks which next-lesson controls
 * appear, based on the status. hide collapses the panel and releases the countdown. The view is
 * its own countdown listener.
 */
package com.dralatro.live.education.module.punch.wedget.live

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.dralatro.live.education.R
import com.dralatro.live.education.module.punch.data.PunchInfoBean
import com.dralatro.live.education.module.punch.utils.PunchUtil
import com.dralatro.live.education.util.DelayClick
import com.dralatro.live.education.util.RefreshUtil
import java.text.SimpleDateFormat
import java.util.Date

class PunchSuccessView(context: Context?, attributeSet: AttributeSet?): RelativeLayout(context, attributeSet),
    CountdownView.CountdownListener {

    /**
     * Set only by init; show and updatePunchStatistics read it, so calling them before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: PunchInfoBean
    private var listener: PunchSuccessListener? = null

    init {
        inflate(context, R.layout.layout_punch_success, this)
        // Clicks are throttled through DelayClick with the 500 ms delay; a click that fails the
        // check is dropped, and with a null listener every click does nothing.
        findViewById<Button>(R.id.suc_btn_sign_up_next_lesson).setOnClickListener {
            if (DelayClick.canClickByTime(DelayClick.DELAY_500MS)) {
                listener?.onSuccessPunchNext()
            }
        }

        findViewById<CountdownView>(R.id.suc_tv_countdown).listener = this
    }

    @SuppressLint("SetTextI18n")
    fun init(data: PunchInfoBean, listener: PunchSuccessListener?) {
        this.data = data
        this.listener = listener
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    private fun setStatistics() {
        visibility = VISIBLE
        findViewById<TextView>(R.id.tv_punch_rank).text = "排名：" + data.clock_in_rank
        // clock_in_time is treated as seconds and multiplied by 1000 because Date expects
        // milliseconds, so 1700000000 becomes 1700000000000, formatted in the device's default
        // time zone.
        findViewById<TextView>(R.id.suc_tv_punch_time).text = SimpleDateFormat("HH:mm:ss")
                .format(Date(data.clock_in_time.toLong() * 1000))
        findViewById<TagTextView>(R.id.suc_tv_sign_up_num).setText("参加人数", data.num_joined.toString())
        findViewById<TagTextView>(R.id.suc_tv_credit).setText("学分池", data.score_total.toString())
        findViewById<TagTextView>(R.id.suc_tv_complete_num).setText("完成目标人数", data.num_punched.toString())
        findViewById<TagTextView>(R.id.tv_ave_credit).setText("我的奖励", data.score_deserved.toString(), true)
        findViewById<TagTextView>(R.id.suc_tv_punch_num).setText("连续打卡次数", data.continuous_punch_num.toString())
        // A streak that PunchUtil rewards shows the streak times 10 (3 shows 30); otherwise a hint
        // appears only when next_id is non-empty, and with neither the tip keeps its earlier text.
        if (PunchUtil.isContinueReward(data.continuous_punch_num)) {
            findViewById<TagTextView>(R.id.suc_tv_punch_num_tip).setText("连续打卡奖励", (data.continuous_punch_num * 10).toString(), true)
        } else if (data.next_id.isNotEmpty()){
            findViewById<TagTextView>(R.id.suc_tv_punch_num_tip).setText(PunchUtil.getContinuePunchRewardTip(data.continuous_punch_num), "")
        }
        findViewById<CountdownView>(R.id.suc_tv_countdown).startCountdowm(data.end_time_unix, data.end_time)
    }

    override fun onTimeUp() {
        findViewById<TextView>(R.id.suc_tv_tip).setText(R.string.punch_success_reward_tip)
    }

    /**
     * Statistics are always refilled and the panel made visible first; a status other than these
     * three leaves the next-lesson views as they were.
     */
    fun show(status: Int) {
        setStatistics()
        if (status == ViewStatus.VIEW_PUNCH_SUCCESS_AND_INFO) {
            onShowSuccessInfo()
        } else if (status == ViewStatus.VIEW_PUNCH_SUCCESS_AND_BUTTON) {
            onShowSuccessButton()
        } else if (status == ViewStatus.VIEW_PUNCH_SUCCESS) {
            onShowSuccess()
        }
    }

    fun hide() {
        visibility = GONE
        findViewById<CountdownView>(R.id.suc_tv_countdown).release()
    }

    /**
     * Rereads the bean given to init, so after that object's counts change this refreshes only the
     * two counters without restarting the countdown.
     */
    fun updatePunchStatistics() {
        findViewById<TagTextView>(R.id.suc_tv_complete_num).setText("完成目标人数", data.num_punched.toString())
        findViewById<TagTextView>(R.id.tv_ave_credit).setText("我的奖励", data.score_deserved.toString(), true)
    }

    private fun onShowSuccessInfo() {
        findViewById<TextView>(R.id.tv_next_lesson_time).text = data.next_time
        findViewById<View>(R.id.suc_ll_next_lesson_info).visibility = VISIBLE
        findViewById<View>(R.id.suc_btn_sign_up_next_lesson).visibility = GONE
        // The shared RefreshUtil.punchBonus flag is set only on this info path.
        RefreshUtil.punchBonus = true
    }

    private fun onShowSuccessButton() {
        findViewById<View>(R.id.suc_ll_next_lesson_info).visibility = GONE
        findViewById<View>(R.id.suc_btn_sign_up_next_lesson).visibility = VISIBLE
    }

    private fun onShowSuccess() {
        findViewById<View>(R.id.suc_ll_next_lesson_info).visibility = GONE
        findViewById<View>(R.id.suc_btn_sign_up_next_lesson).visibility = GONE
    }

    interface PunchSuccessListener {

        fun onSuccessPunchNext()

    }

}
