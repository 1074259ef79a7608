/*
 * Groups one string field, three integer fields and a list of LiveCourseScoreTip tags.
 */
package com.dralatro.live.education.data

data class LiveCourseScoreDetail(
    val live_long:String,
    val is_score:Int,
    val lesson_score:Int,
    val teacher_score:Int,
    val tags:List<LiveCourseScoreTip>
)
