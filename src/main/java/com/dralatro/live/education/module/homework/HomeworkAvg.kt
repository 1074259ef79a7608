/*
 * Holds one homework's aggregate figures: score, correct rate, elapsed time and submitted student
 * count.
 */
package com.dralatro.live.education.module.homework

data class HomeworkAvg(
        val score: Int,
        val correct_rate: Float,
        val elapsed_time: Int,
        val submitted_student_num: Int
)
