/*
 * Carries one answer for an exam resource together with its per-word and overall scores.
 */
package com.dralatro.live.education.data

/**
 * Only exam_resource_id is required; every other field defaults to null when it is not passed.
 */
data class NewAnswerBean(val exam_resource_id: String,
                         val answer: String? = null,
                         val word_scores: ArrayList<WordBean>? = null,
                         val integrity: Int? = null,
                         val pron: Int? = null,
                         val fluency: Int? = null,
                         val total_score: Int? = null,
                         val correct_status: Int? = null,
                         val range: Int? = null)
