/*
 * Wraps a single play-time value, kept as a String and not parsed.
 */
package com.dralatro.live.education.data

data class LiveGetLongBean(
    val F_play_time:String
)
