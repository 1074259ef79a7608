/*
 * Immutable value holder for one clock-in record; equality and hashing compare score_option by
 * array reference, not by contents.
 */
package com.dralatro.live.education.module.punch.data

data class Punch(
    val clock_in_id: String,
    val clock_in_name: String,
    val clock_in_description: String,
    val subject:Int,
    val start_time:String,
    val is_joined:Int,
    val join_deadline:String,
    val count_down:Long,
    val num_joined:Int,
    val score_total:Int,
    val score_option:IntArray,
)
