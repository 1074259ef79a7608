package com.dralatro.live.education.module.course.introduction.data

import java.util.ArrayList

/**
 * 课大纲数据
 * @param F_responseMsg String
 * @param F_responseNo Int
 * @param outline ArrayList<OutlineBean>
 * @constructor
 */
data class CourseOutlineBean(val F_responseMsg: String, val F_responseNo: Int,
                             val outline: ArrayList<OutlineBean>)
