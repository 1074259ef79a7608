package com.dralatro.live.education.util

import android.os.SystemClock

/** Drops clicks that come within the given delay of the last accepted one. */
object DelayClick {
    const val DELAY_400MS = 400L
    const val DELAY_500MS = 500L

    private var lastClickTime = 0L

    fun canClickByTime(delay: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < delay) {
            return false
        }
        lastClickTime = now
        return true
    }
}
