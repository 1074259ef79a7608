package com.dralatro.live.education.data

/**
 * One leaderboard row: rank order, student identity and class, correct rate, elapsed time and
 * score.
 */
data class StudentLeaderBoard(
    val order: Int,
    val name: String,
    val student_id: String,
    val is_myself: String,
    val correct_rate: String,
    val elapsed_time: String,
    val class_name: String,
    val score: Int
)
