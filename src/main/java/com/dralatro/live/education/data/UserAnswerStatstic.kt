/*
 * Holds a read-only per-student class statistic in which the correct rate is text, unlike the
 * integer time, order and score fields.
 */
package com.dralatro.live.education.data

data class UserAnswerStatstic(val class_id: String,
                              val class_name: String,
                              val correct_rate: String,
                              val elapsed_time: Int,
                              val range_order: Int,
                              val student_id: String,
                              val avg_score: Int
)
