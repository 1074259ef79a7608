package com.dralatro.live.education.module.medal.data

/**
 * 勋章任务
 */
data class MedalAssignmentBean(val response_code: Int,
                               val response_msg: String,
                               val medals: ArrayList<MedalBean>)
