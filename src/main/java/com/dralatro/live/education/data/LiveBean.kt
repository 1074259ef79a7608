package com.dralatro.live.education.data

/**
 * F_livestart stays a raw String, and F_status values outside 0–2 are not rejected.
 */
data class LiveBean(
    val F_id: String,     // 教师id
    val F_tname: String,  // 教师姓名
    val F_avatar: String, // 教师头像
    val F_name: String,   // 课程名称
    val F_livestart: String, // 课程开始时间
    val F_cover:String, // 课程封面
    val F_status: Int // 课程状态， 0-未开始、1-进行中、2-已结束
)
