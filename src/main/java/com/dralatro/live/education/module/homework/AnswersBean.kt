/*
 * Wraps a batch of answers with the credit, experience and count rewards and a response status.
 */
package com.dralatro.live.education.module.homework

data class AnswersBean(
    val answers: ArrayList<Answers>,
    val elapsed_time: Int,
    val add_credit: Int,
    val add_experience: Int,
    val add_num: Int,
    val add_limit: Int,
    val response_code: Int,
    val response_msg: String
)
