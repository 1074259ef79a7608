package com.dralatro.live.education.module.room.pk.data

/**
 * PK对手信息
 */
data class PKOpponentInfo(
    val response_code: Int,
    val response_msg: String,
    val user: PKUser,
    val opponent: PKUser?,
    val result: String,
    val searched_id: String,
    val pk_enabled: Boolean,
    val game: PKGame
)
