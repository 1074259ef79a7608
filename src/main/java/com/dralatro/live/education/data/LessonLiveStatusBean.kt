/*
 * Holds a response message and number plus live and replay flags.
 */
package com.dralatro.live.education.data

data class LessonLiveStatusBean(
        val F_responseMsg: String,
        val F_responseNo: Int,
        val living: Boolean,
        val has_replay: Boolean
)
