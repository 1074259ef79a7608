/*
 * Response wrapping the day's timetable, one TodaySchedule per lesson with its course, subject,
 * grade, start and end times and ordered flag.
 */
package com.dralatro.live.education.data

data class TodayScheduleResp(
    val timetable: List<TodaySchedule>
)

/** live_start and live_end are timestamps. */
data class TodaySchedule(
    val lesson_id: String,
    val lesson_name: String,
    val subject: Int,
    val grade: Int,
    val live_start: Long,
    val live_end: Long,
    val course_id: String,
    val course_title: String,
    val ordered: Boolean
)
