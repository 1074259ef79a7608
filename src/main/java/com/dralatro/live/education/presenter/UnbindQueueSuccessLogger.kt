/*
 * No-argument callback that logs a fixed unbind-queue success message at info level.
 */
package com.dralatro.live.education.presenter

import timber.log.Timber

internal object UnbindQueueSuccessLogger : () -> Unit {
    override fun invoke() {
        Timber.i("unbindQueue success.")
    }
}
