/*
 * Immutable upload reply that pairs a response number and message with the answer's order, time
 * and status.
 */
package com.dralatro.live.education.data

data class ExamUploadResult(
    val F_responseNo: Int,
    val F_responseMsg: String,
    val answer: String,
    val order:Int,
    val elapsed_time: String, // 耗时
    val correct_status: Int,
)
