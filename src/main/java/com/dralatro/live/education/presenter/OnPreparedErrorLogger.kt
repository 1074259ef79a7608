/*
 * Error callback that logs the throwable as a ticker error, with no stack trace.
 */
package com.dralatro.live.education.presenter

import timber.log.Timber

object OnPreparedErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Timber.e("ticker error: $error")
    }
}
