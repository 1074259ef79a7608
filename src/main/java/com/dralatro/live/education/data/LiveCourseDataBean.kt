/*
 * Groups a course, a badge name, a student display name that stays reassignable, and three
 * ArrayList groups of PresentersBean entries.
 */
package com.dralatro.live.education.data

import com.dralatro.live.education.module.course.introduction.data.PresentersBean

data class LiveCourseDataBean(
    val F_course:LiveCourseBean,                            //课程
    val F_badge_name:String,                                //徽章
    var F_student_display_name:String,                      //用户名
    val F_presenters:ArrayList<PresentersBean>,
    val F_assistant:ArrayList<PresentersBean>,
    val F_foreigner:ArrayList<PresentersBean>
)
