/*
 * Value holder for one outline entry; times stay strings and services sit in a mutable ArrayList.
 */
package com.dralatro.live.education.module.course.introduction.data

import java.util.ArrayList

data class OutlineBean(
    val lesson_id: String,
    val lesson_name: String,
    val lesson_type: Int,
    val live_start: String,
    val live_end: String,
    val lesson_services: ArrayList<LessonServicesBean>,
    val living: Boolean
)
