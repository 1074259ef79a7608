/*
 * Holds one scored answer to an exam resource, including pronunciation, fluency and per-word
 * scores.
 */
package com.dralatro.live.education.module.homework

data class Answers(
    val exam_resource_id: String,
    val answers: ArrayList<String>,
    val elapsed_time: Int,
    val correct_status: Int,
    val integrity: Int,
    val pron: Int,
    val fluency: Int,
    val total_score: Int,
    val range: Int,
    val word_scores: ArrayList<wordScore>
)
