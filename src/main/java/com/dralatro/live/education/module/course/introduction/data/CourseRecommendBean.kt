package com.dralatro.live.education.module.course.introduction.data

import com.dralatro.live.education.data.CourseTermBeanV2

import java.util.ArrayList

/**
 * 推荐课程数据
 * @param F_responseMsg String
 * @param F_responseNo Int
 * @param recommend_courses ArrayList<CourseTermBeanV2>
 * @constructor
 */
data class CourseRecommendBean(val F_responseMsg: String, val F_responseNo: Int,
                               val recommend_flag: Int,
                               val recommend_courses: ArrayList<CourseTermBeanV2>)
