/*
 * Holds the next clock-in and start-time strings together with their Punch.
 */
package com.dralatro.live.education.module.punch.data

data class NextPunchData(
        val next_clock_in: String,
        val next_start_time: String,
        val punch: Punch
)
