/*
 * Holds one responder round's outcome: class and student leaderboards, the answers given, a
 * correct rate from 0 to 1, and a group flag.
 */
package com.dralatro.live.education.data

data class LiveResponderRankStat(
    val class_leaderboard: ArrayList<ClassLeaderBoard>,
    val user_answers: Array<UserAnswer>,
    val correct_rate: Float, // 百分比，0 - 1
    val user_answer_statistic: UserAnswerStatstic,
    val student_leaderboard: ArrayList<StudentLeaderBoard>,
    val add_score: Int,
    val use_group: Int, //是否分组竞赛， 0否 1是
    val type: Int,
    val responder_id: String
)
