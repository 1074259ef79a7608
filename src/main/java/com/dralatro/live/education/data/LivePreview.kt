/*
 * Holds one live lesson's preview record as an immutable value: its lesson and course identifiers
 * and names, start and end times, grade list, subject code, and preview link with its preview_md5
 * string.
 */
package com.dralatro.live.education.data

data class LivePreview(
    val lesson_id: String,
    val lesson_name: String,
    val live_start: Long,
    val live_end: Long,
    val course_id: String,
    val course_title: String,
    val grade: Array<Int>,
    val subject: Int,
    val preview_link: String,
    val preview_md5: String
) {
    /**
     * Overridden so that grade prints its elements through contentToString, for example [1, 2],
     * instead of the identity hash an array gives by default.
     */
    override fun toString(): String {
        return "LivePreview(lesson_id=$lesson_id, lesson_name=$lesson_name, live_start=$live_start" +
                ", live_end=$live_end, course_id=$course_id, course_title=$course_title, grade=${grade.contentToString()}" +
                ", subject=$subject, preview_link=$preview_link, preview_md5=$preview_md5)"
    }
}
