/*
 * Holds one student's homework result: score, correct rate, comment, elapsed time, overall rank
 * and submission rank.
 */
package com.dralatro.live.education.module.homework

data class HomeworkStudent(val score: Int,
                           val correct_rate: Float,
                           val comment: String,
                           val elapsed_time: Int,
                           val rank: Int,
                           val submitted_rank: Int)
