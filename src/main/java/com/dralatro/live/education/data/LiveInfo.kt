/*
 * Describes a subject, grade, class and student; liveState is optional and falls back to its
 * default when omitted.
 */
package com.dralatro.live.education.data

data class LiveInfo(
    val subject: Int,
    val grade:Int,
    val className:String,
    val studentName:String,
    val liveState:String = ""
)
