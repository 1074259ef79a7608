package com.dralatro.live.education.data

/**
 * 课程期次接口 期望返回json数据
 */
data class CourseTermsBeanV2(var F_responseNo: Int = 0,
                             var F_responseMsg: String = "",
                             val course_list: List<CourseTermBeanV2>)
