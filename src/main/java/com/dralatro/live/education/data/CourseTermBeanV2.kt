package com.dralatro.live.education.data

import com.dralatro.live.education.module.course.introduction.data.CoursePrice
import com.dralatro.live.education.module.course.introduction.data.PresentersBean

/**
 * 课程期次
 */
data class CourseTermBeanV2(val course_id: String,
                            val course_title: String,
                            val course_kind: String,
                            val subject: Int,
                            val grades: List<Int>,
                            val course_time: String,
                            val course_start_time: Long = 0,
                            val course_end_time: Long = 0,
                            val expire_date: String,
                            val presenters: List<PresentersBean>,
                            val assistants: List<PresentersBean>,
                            val foreign_teachers: List<PresentersBean>,
                            val course_tag: String,
                            val course_price: CoursePrice,
                            val ordered_num: Int,
                            val is_ordered: Boolean,
                            val living: Boolean,
                            val live_id: String)
