package com.dralatro.live.education.module.room.pk.data

/**
 * PK排行榜数据
 */
data class PKRankBean(
    val response_code: Int,
    val response_msg: String,
    val ranking: ArrayList<PKRank>,
    val user: PKRank
)
