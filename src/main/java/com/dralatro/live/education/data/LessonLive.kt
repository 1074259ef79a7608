package com.dralatro.live.education.data

/**
 * Equality compares all fields, so toggling ordered makes an otherwise identical lesson unequal.
 */
data class LessonLive(
        val lesson_id: String,// 课程id
        val lesson_name: String,// 课程名称
        val live_start: Long,// 直播开始时间
        val live_end: Long,// 直播结束时间
        val course_id: String,// 课程包id
        val course_title: String,// 课程包名称
        val grade: Int,// 年级
        val subject: Int,// 科目
        val ordered: Boolean// 是否预约
)
