/*
 * Wraps a single CourseInfo under the field name F_course_info.
 */
package com.dralatro.live.education.data

data class CourseDetail(var F_course_info: CourseInfo)
