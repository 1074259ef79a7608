/*
 * Holds a year and month together with that month's lesson topics.
 */
package com.dralatro.live.education.module.course.schedule.wedget.calendar

import com.dralatro.live.education.data.ClassScheduleLessonTopic

data class CourseStatus(
    val year: Int,
    val month: Int,
    val status: ArrayList<ClassScheduleLessonTopic>
)
