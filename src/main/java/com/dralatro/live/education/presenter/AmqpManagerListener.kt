/*
 * Reacts to AMQP connection events by polling the live state through the presenter, and does so
 * only while the presenter has a model. Both callbacks first dispose whatever subscription
 * liveStagePollingConsumer holds and then replace it, so only one polling stream is kept. After a
 * shutdown, polling repeats every 10 seconds until the presenter detaches. After a connect, a
 * bounded run of polls is sized from the heartbeat.
 */
package com.dralatro.live.education.presenter

import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.mq.AMQPManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import timber.log.Timber

class AmqpManagerListener(private val presenter: LivePresenter) : AMQPManager.OnAMQPManagerListener {
    override fun onShutdown() {
        Timber.i("onShutdown")
        if (presenter.model != null){
            presenter.liveStagePollingConsumer?.disposeIfNot()
            // interval waits one full period before it first emits, so the first poll comes 10
            // seconds after shutdown.
            presenter.liveStagePollingConsumer = Observable
                .interval(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .autoDispose(presenter, PresenterLifecycle.Event.DETACH)
                .subscribeBy(onError = {

                }){
                    presenter.getLiveState()
                }
        }
    }

    override fun onConnected(heartbeatFrame: Int) {
        Timber.i("onConnected")
        if (presenter.model != null){
            presenter.liveStagePollingConsumer?.disposeIfNot()
            // Poll the live state every 10 seconds for about three heartbeat periods
            val start = (heartbeatFrame * 3).toLong()
            // Integer division: a heartbeatFrame of 60 gives start 180 and count 19, so polls run
            // at 0, 10, … 180 seconds; a heartbeatFrame of 5 gives 15 and 2.
            val count = start / 10 + 1
            Timber.d("start: $start count: $count")
            presenter.liveStagePollingConsumer = Observable
                .intervalRange(0, count, 0, 10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    it.printStackTrace()
                }){
                    Timber.d("couting down")
                    presenter.getLiveState()
            }
        }
    }
}
