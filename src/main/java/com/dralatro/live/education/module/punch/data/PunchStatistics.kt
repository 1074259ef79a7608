/*
 * Every field has a default, so PunchStatistics() gives all zeros and need_praise true.
 */
package com.dralatro.live.education.module.punch.data

data class PunchStatistics(
    val num_joined: Int = 0,
    val num_punched: Int = 0,
    val num_failed: Int = 0,
    val score_invested: Int = 0,
    val score_increased: Int = 0,
    val need_praise: Boolean = true
)
