package com.dralatro.live.education.data

/**
 * 直播过程中对当前用户分数的存储
 * 当前用户在本次直播过程中所获得的分数
 * */
data class ScoreInLive(
    val score: Int
)
