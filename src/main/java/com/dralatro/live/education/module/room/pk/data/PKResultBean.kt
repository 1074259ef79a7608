package com.dralatro.live.education.module.room.pk.data

/**
 * PK最终结果
 */
data class PKResultBean(
    val response_code: Int,
    val response_msg: String,
    val result: String,
    val segment_upgrade: PKSegmentUpgrade,
    val user: PKUser,
    val opponent: PKUser
)
