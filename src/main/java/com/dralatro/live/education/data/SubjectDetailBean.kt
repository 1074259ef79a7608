package com.dralatro.live.education.data

/**
 * 课程详情
 *
 * @property F_course_info  课程详情实体
 *
 *
 */
data class SubjectDetailBean(
    var F_course_info: SubjectDatasBean
)
