/*
 * Counts down in mm:ss to an end time, then replaces the digits with an ended message.
 * startCountdowm either shows that message at once or starts an Rx ticker on the main thread. Each
 * tick decrements the seconds and redraws them. Once the count reaches zero, the ticker tells the
 * listener and switches to the ended view, which disposes the subscription. startCountdowm,
 * showTimeUpView and release share disposable, and release stops a running ticker.
 */
package com.dralatro.live.education.module.punch.wedget.live

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dralatro.live.education.R
import com.dralatro.live.education.extension.disposeIfNot

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

class CountdownView (context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    var disposable: Disposable?= null

    init {
        inflate(context, R.layout.layout_countdown, this)
    }

    var listener: CountdownListener?= null

    @SuppressLint("SetTextI18n")
    fun startCountdowm(end_time_unix: Long, endTime: String){
        // An end time of zero means no countdown runs.
        if(end_time_unix.toInt() == 0){
            showTimeUpView(endTime)
        } else {
            // Takes end_time_unix in milliseconds, so an end 90,000 ms away gives 90 seconds.
            var countdown = ((end_time_unix - System.currentTimeMillis()) / 1000).toInt()
            // Dropping the old subscription keeps a restart from running two tickers.
            disposable?.disposeIfNot()
            // The first tick comes at once and decrements first, so 90 shows as 01:29.
            disposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    countdown--
                    setText(countdown)

                    if (countdown <= 0) {
                        // Called before showTimeUpView disposes the ticker, so it fires once per
                        // countdown.
                        listener?.onTimeUp()
                        showTimeUpView(endTime)
                    } else {
                        findViewById<TextView>(R.id.tv_countdown_time_up).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_countdown).visibility = View.VISIBLE
                    }
                })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showTimeUpView(endTime: String) {
        findViewById<TextView>(R.id.tv_countdown_time_up).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_countdown).visibility = View.GONE
        findViewById<TextView>(R.id.tv_countdown_time_up).text =  "$endTime 结束打卡"
        disposable?.disposeIfNot()
        disposable = null
    }

    private fun setText(countdown: Int){

        // For 125 seconds, min is 2 and second is 5, shown as "02" and "05".
        val min = countdown / 60 % 60
        val second = countdown % 60

        findViewById<TextView>(R.id.tv_min).text = if(min >= 10) "$min" else "0$min"
        findViewById<TextView>(R.id.tv_second).text = if(second >= 10) "$second" else "0$second"
    }

    fun release(){
        disposable?.disposeIfNot()
    }

    interface CountdownListener{
        fun onTimeUp()
    }
}
