/*
 * Holds the sign-in response that both calls decode.
 */
package com.dralatro.live.education.module.attendance.data

/**
 * Data-class equality compares rewards by array reference, not contents.
 */
data class StudentSignBean(
    val F_responseMsg: String,
    val F_responseNo: Int,
    val add_experience: Int,
    val beyond_max_score: Int,
    val is_sign: Boolean,
    val reward_today: Int,
    val rewards: IntArray,
    val score: Int,
    val sign_day: Int,
    val person_sign: Int
)
