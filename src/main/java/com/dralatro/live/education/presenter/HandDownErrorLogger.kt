/*
 * Error callback that logs a failure to publish an interactive message without rethrowing it.
 */
package com.dralatro.live.education.presenter

import timber.log.Timber

object HandDownErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Timber.e("publish interactive message error: $throwable")
    }
}
