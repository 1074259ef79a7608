package com.dralatro.live.education.data

/**
 * A pushed message kept in the message centre. publish_time is in seconds; type 1 is a course
 * reminder, any other a system message.
 */
data class PushMessageBean(
    val publish_time: Long,
    val type: Int,
    val content: String?,
    val courseid: String?
)
