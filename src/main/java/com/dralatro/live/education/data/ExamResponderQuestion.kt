/*
 * Immutable record of one question's answer state, with its index and its elapsed time as a
 * string.
 */
package com.dralatro.live.education.data

data class ExamResponderQuestion(
    val exam_resource_id: String,
    val selections: String,
    val type: Int,
    val answer_status:Int,
    val answer: String, //答案
    val order:Int, // 题索引
    val elapsed_time: String
)
