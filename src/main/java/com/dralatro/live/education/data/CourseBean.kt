package com.dralatro.live.education.data

/**
 * Extends CourseBaseBean, which supplies the id, title, times, term model and teacher.
 */
data class CourseBean(var F_subject: Int,
                      var F_lesson_num: Int,
                      var F_next_lesson_order: Int,
                      var F_next_lesson_date:String?,
                      val F_is_outdated:Int,
                      val F_live_status:Int,
                      val F_live_lesson:String?,
                      val F_term_kind:String): CourseBaseBean()
