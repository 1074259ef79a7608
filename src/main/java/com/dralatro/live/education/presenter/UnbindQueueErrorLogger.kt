/*
 * Error callback that logs the unbind-queue failure, with the throwable, at error level.
 */
package com.dralatro.live.education.presenter

import timber.log.Timber

internal object UnbindQueueErrorLogger : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Timber.e("unbindQueue error: $it")
    }
}
