/*
 * Clock-in course record; only end_time is mutable, and it defaults to zero so it can be set after
 * construction.
 */
package com.dralatro.live.education.module.punch.data

data class PunchCourse(
    val count_down: Int,
    val num_joined: Int,
    val score_total: Int,
    val is_joined: Int,
    val subject: Int,
    val clock_in_name: String,
    val clock_in_id: String,
    val clock_in_description: String,
    val start_time: String,
    var end_time: Long = 0,
)
