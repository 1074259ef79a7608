/*
 * Response holder pairing a message string and number with one TeacherInfoBean.
 */
package com.dralatro.live.education.module.course.introduction.data

data class TeacherBean(
    val F_responseMsg: String,
    val F_responseNo: Int,
    val teacher_info: TeacherInfoBean
)
