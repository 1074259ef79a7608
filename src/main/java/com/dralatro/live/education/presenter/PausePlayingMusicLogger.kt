/*
 * Callback that logs a music pause; its Boolean argument is ignored.
 */
package com.dralatro.live.education.presenter

import timber.log.Timber

object PausePlayingMusicLogger : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        Timber.i("pause music playing")
    }
}
