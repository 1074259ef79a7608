package com.dralatro.live.education.module.course.introduction.data

/**
 * 课程的价格信息
 */
data class CoursePrice(val origin_price_tag: String, val origin_price: String, val price_tag: String,
                       val price: String)
