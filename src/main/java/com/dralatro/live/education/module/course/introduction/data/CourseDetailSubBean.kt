/*
 * Holds course detail content: intro and goal paragraphs as string lists, one target-audience
 * string, and FeatureBean entries.
 */
package com.dralatro.live.education.module.course.introduction.data

data class CourseDetailSubBean(val course_intro: ArrayList<String>/*课程介绍*/,
                               val course_target: ArrayList<String>/*学习目标*/,
                               val applied_student: String/*适应人群*/,
                               val feature: ArrayList<FeatureBean>)
