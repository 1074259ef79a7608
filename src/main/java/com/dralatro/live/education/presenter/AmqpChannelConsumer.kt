/*
 * Subscribes to each AMQP channel's message publisher on the Android main thread and passes every
 * message to the presenter's live-command handler, keeping the subscription in the presenter's
 * msgConsumer.
 */
package com.dralatro.live.education.presenter

import com.dralatro.live.education.mq.AMQPChannel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber

class AmqpChannelConsumer(private  val presenter: LivePresenter) : Consumer<AMQPChannel>{
    override fun accept(channel: AMQPChannel) {
        // Because of observeOn, handleLiveCmd runs on the UI thread; a stream error prints its
        // trace and ends the subscription.
        presenter.msgConsumer = channel.msgPublisher.observeOn(AndroidSchedulers.mainThread()).subscribeBy(onError = {
            it.printStackTrace()
        }) {
            Timber.d("publish message: $it")
            presenter.handleLiveCmd(it)
        }
    }
}
