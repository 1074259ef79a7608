/*
 * Holds a course base-info response: message, response number, order state, ordered flag and the
 * course's CourseInfoBean.
 */
package com.dralatro.live.education.module.course.introduction.data

data class CourseBaseInfoBean(val F_responseMsg: String,
                              val F_responseNo: Int,
                              val ordered_state: Int,
                              val is_ordered : Boolean ,
                              val course_info: CourseInfoBean)
