/*
 * Plain value holder for seven integer counts and scores of a clock-in result.
 */
package com.dralatro.live.education.module.punch.data

data class PunchBonus(
    val score_total:Int,
    val score_reward:Int,
    val num_joined:Int,
    val num_punched:Int,
    val num_failed:Int,
    val score_invested:Int,
    val score_increased:Int
)
