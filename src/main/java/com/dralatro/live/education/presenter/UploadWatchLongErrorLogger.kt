/*
 * Error callback that logs the throwable as an upload watch-long failure at error level.
 */
package com.dralatro.live.education.presenter

import timber.log.Timber

internal object UploadWatchLongErrorLogger : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Timber.e("upload live watch long error: $it")
    }
}
