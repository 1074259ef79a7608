/*
 * Carries one course's summary: identity, title, lesson count, subject, grades, timing, live mode,
 * staff lists, tag, services, price and enrollment count.
 */
package com.dralatro.live.education.module.course.introduction.data

data class CourseInfoBean(val course_id: String,
                          val course_title: String,
                          val lesson_num: Int,
                          val subject: Int,
                          val grades: java.util.ArrayList<Int>,
                          val course_time: String,
                          val expire_date: String,
                          val course_kind: String,
                          val live_model: String,/*直播模式*/
                          val presenters: java.util.ArrayList<PresentersBean>,
                          val assistants: java.util.ArrayList<PresentersBean>,
                          val foreign_teachers: java.util.ArrayList<PresentersBean>,
                          val tag: String,
                          val services: ServicesBean,
                          val course_price: CoursePrice,
                          val ordered_num: Int/*报名数*/)
