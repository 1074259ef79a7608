/*
 * Groups a queue name, routing key, RabbitMQ channel and delivery flags into one mutable value.
 */
package com.dralatro.live.education.mq

import com.rabbitmq.client.Channel
import io.reactivex.subjects.PublishSubject

data class AMQPChannel(
        val queueName: String,
        var routingKey: String,
        var channel: Channel,
        val ignoreExpiredRedeliver: Boolean = false,
        val autoDelete: Boolean = false
){
    /**
     * Not a constructor property, so the data class equals and hashCode ignore it.
     */
    var lastDeliverTime: Long = 0

    val msgPublisher : PublishSubject<LiveCmd> by lazy {
        PublishSubject.create<LiveCmd>()
    }
}
