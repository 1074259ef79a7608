/*
 * Mutable value holder of two Int fields and a String, each reassignable after construction.
 */
package com.dralatro.live.education.data

data class AnswerBean(
        var F_resource_id: Int,
        var F_status: Int,
        var F_answer: String
)
