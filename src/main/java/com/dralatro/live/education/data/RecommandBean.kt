/*
 * Holds a response message, response number and nullable recommended lessons.
 */
package com.dralatro.live.education.data

data class RecommandBean(
    val F_responseMsg: String,
    val F_responseNo: Int,
    val recommend_lessons: Array<ClassScheduleLesson>?
)
