/*
 * Response holder pairing a message string and number with a list of OrderedCourses.
 */
package com.dralatro.live.education.module.course.introduction.data

import java.util.ArrayList

data class SignUpCourseRecommend(
    val F_responseMsg: String,
    val F_responseNo: Int,
    val ordered_courses: ArrayList<OrderedCourses>
)
