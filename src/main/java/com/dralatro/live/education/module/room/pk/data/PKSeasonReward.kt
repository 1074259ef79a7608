/*
 * Holds a season reward response: status code and message, credit and experience amounts, a
 * received flag, and a segment.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKSeasonReward(
    val response_code: Int,
    val response_msg: String,
    val reward_credit: Int,
    val reward_exp: Int,
    val received: Boolean,
    val segment: PKSegment
)
