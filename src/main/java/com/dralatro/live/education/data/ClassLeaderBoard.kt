/*
 * One class's leaderboard entry; the last four fields default to null, so readers must handle
 * their absence.
 */
package com.dralatro.live.education.data

data class ClassLeaderBoard(
        val class_id: String,
        val class_name: String,
        val correct_rate: String,
        val order: Int,
        val is_user_class: Int,
        val answer_count: Int? = null,
        val class_icon: String? = null,
        val student_num: Int? = null,
        val avg_score: Int? = null
)
