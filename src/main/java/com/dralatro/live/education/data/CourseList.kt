/*
 * Wraps an array of CourseBean entries as one course list.
 */
package com.dralatro.live.education.data

data class CourseList(
    var F_course_list: Array<CourseBean>

)
