/*
 * Wraps a response message and number around one CourseDetailSubBean payload.
 */
package com.dralatro.live.education.module.course.introduction.data

data class CourseDetailBean(val F_responseMsg: String,
                            val F_responseNo: Int,
                            val course_detail: CourseDetailSubBean)
