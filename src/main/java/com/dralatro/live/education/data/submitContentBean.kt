/*
 * Carries one answer submission: the answer text, status, elapsed time and resource id.
 */
package com.dralatro.live.education.data

data class submitContentBean (
    val answer:             String,
    val correct_status:     Int,
    val elapsed_time:       Int,
    val exam_resource_id:   String)
