package com.dralatro.live.education.module.course.introduction.data

/**
 * 已经预约的课程
 * @property course_id String
 * @property course_name String
 * @property lesson_id String
 * @property start_time Long
 * @property is_living Boolean
 * @constructor
 */
data class OrderedCourses(val course_id: String, val course_name: String,
                          val lesson_id: String, val start_time: Long, val is_living: Boolean)
