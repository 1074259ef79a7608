package com.dralatro.live.education.module.course.introduction.data

//teacher info
data class TeacherInfoBean(
    val id: String,
    val name: String,
    val avatar: String,
    val video_link: String,
    val avatar_rect: String,
    val teaching_time: Int,
    val introduction: String,
    val subject: Int,
    val grade: Int,
    val prizes: String,
    val feature: String,
    val achievement: String,
    val certificate_no: String = "",
)
