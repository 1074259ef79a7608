/*
 * Holds the state of one clock-in as a data class, whose equals, hashCode and copy cover every
 * constructor field.
 */
package com.dralatro.live.education.module.punch.data

/**
 * Five var fields, such as count_down and end_time_unix, can change in place after construction.
 */
data class PunchInfoBean(
    val clock_in_id: String,
    val clock_in: Boolean,
    val clock_in_time:Int,
    val clock_in_rank: Int,
    val num_joined: Int,
    val score_total: Int,
    var num_punched: Int,
    val score_invested: Int,
    var score_deserved: Int,
    var count_down: Int,
    val end_time: String,
    var end_time_unix: Long,
    var next_joined:Int,
    val next_time:String,
    val next_id:String,
    val continuous_punch_num: Int,
    val continuous_punch_rewards: ArrayList<ContinuousPunchRewards>
)
