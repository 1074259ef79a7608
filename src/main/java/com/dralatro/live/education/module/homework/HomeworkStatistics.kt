/*
 * Lesson homework response data that keeps student and average results as separate nested objects.
 */
package com.dralatro.live.education.module.homework

data class HomeworkStatistics(
    val response_code: Int,

    val response_msg: String,

    val lesson_title: String,
    //本次作业是否已提交
    val is_submitted: Boolean,

    val student: HomeworkStudent,

    val avg: HomeworkAvg
)
