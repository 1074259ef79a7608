/*
 * Error callback for connecting to the AMQP server and binding a queue: prints the stack trace,
 * then logs the error.
 */
package com.dralatro.live.education.presenter

import timber.log.Timber

object BindQueueErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        error.printStackTrace()
        Timber.e("connectInternal amqp SERVER and bind queue error: $error")
    }
}
