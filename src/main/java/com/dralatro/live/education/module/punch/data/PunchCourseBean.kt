/*
 * Response wrapper pairing a numeric code and message with a mutable list of PunchCourse.
 */
package com.dralatro.live.education.module.punch.data

import java.util.ArrayList

data class PunchCourseBean(
    val F_responseNo:Int,
    val F_responseMsg:String,
    val f_data:ArrayList<PunchCourse>
)
