/*
 * Immutable result for one answer, holding the given and correct answers, a comment, the time, the
 * gains and the class ranks.
 */
package com.dralatro.live.education.data

/**
 * The generated equals and hashCode compare the classes array by reference, not by its contents.
 */
data class ExamStatisticResult(
    val answer: String,
    val comment: String,
    val correct_answer: String,
    val correct_status: Int,
    val elapsed_time: String,
    val classes: Array<ExamClassRank>,
    val add_experience: Int,
    val add_score: Int,
    val ranking:Int
)
