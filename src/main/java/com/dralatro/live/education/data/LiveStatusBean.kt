package com.dralatro.live.education.data

/**
 * @param F_status    直播开始为1,结束为-1，没开始为0（这个字段，判断直播开始，直接轮询这个字段，为1了就可以播放了）
 * @param F_timestamp  直播状态改变时刻的时间戳
 * @param F_exception  异常提示。1为关键字过滤。
 */
data class LiveStatusBean(
    val F_status: Int,
    val F_timestamp: Int,
    val F_exception: Int
)
