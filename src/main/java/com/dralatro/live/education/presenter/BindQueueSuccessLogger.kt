/*
 * Success callback that logs when connecting to the AMQP server and binding the queue succeed.
 */
package com.dralatro.live.education.presenter

import timber.log.Timber

object BindQueueSuccessLogger : () -> Unit {
    override fun invoke() {
        Timber.i("connectInternal amqp SERVER and bind queue success.")
    }
}
