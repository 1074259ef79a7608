/*
 * Callback that logs a fixed stop-music message, ignoring its Boolean argument.
 */
package com.dralatro.live.education.presenter

import timber.log.Timber

internal object StopPlayingMusicLogger : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        Timber.i("stop music playing")
    }
}
