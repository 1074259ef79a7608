/*
 * Drives one CountDownTimer at a time, whose tick and finish callbacks are stored on this
 * singleton. Call setCallBack before startCount; starting again replaces the running timer.
 */
package com.dralatro.live.education.util

import android.os.CountDownTimer

object CountDown {

    private var count: CountDownTimer? = null
    private var tick: ((Long) -> Unit)? = null
    private var finish: (() -> Unit)? = null


    /*
    * 开始计时
    * @millisInFuture  设置将其标记为已完成并调用onFinish之前的秒数。
    * */
    fun startCount(millisInFuture: Long, countDownInterval: Long = 1000) {
        count?.cancel()
        // The duration is given in seconds and converted here, while countDownInterval stays in
        // milliseconds.
        count = object :
            CountDownTimer(millisInFuture * 1000, countDownInterval) {

            override fun onFinish() {
                finish?.invoke()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Reports whole seconds left, truncated, so 2999 ms gives 2.
                tick?.invoke(millisUntilFinished / 1000)
            }
        }
        count?.start()
    }


    //取消计时
    fun cancel() {
        count?.cancel()
    }

    /*
    * 设置倒计时 。当状态出现变化时的回调
    * @tick 定期倒计时间隔发生的回调
    * @finish 计时完成后的回调
    * */
    fun setCallBack(tick: (Long) -> Unit, finish: () -> Unit): CountDown{
        this.tick = tick
        this.finish = finish
        return this
    }
}
