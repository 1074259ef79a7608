/*
 * A notice with a non-null title and non-null body text.
 */
package com.dralatro.live.education.data

data class SuspendLessonNoticeBean(
    val title: String,
    val content: String
)
