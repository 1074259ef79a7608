/*
 * Holds one homework question response: a code and message, plus optional answer and question
 * lists whose element types come from the exercise-analysis library.
 */
package com.dralatro.live.education.data

import cn.dorvemex.exerciseanalysis.bean.AnswerBean
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion

data class HomeworkQuestion(
    val response_code: Int,
    val response_msg: String,
    val answers: List<AnswerBean>?,
    val questions: List<EBagQuestion>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeworkQuestion) return false

        if (response_code != other.response_code) return false
        if (response_msg != other.response_msg) return false
        // List equality depends on element order and on each element's own equals; two null lists
        // are equal.
        if (answers != other.answers) return false
        if (questions != other.questions) return false

        return true
    }

    override fun hashCode(): Int {
        var result = response_code
        result = 31 * result + response_msg.hashCode()
        // A null list adds 0, so a null list and an empty one can still differ in hash because an
        // empty list's hashCode is 1.
        result = 31 * result + (answers?.hashCode() ?: 0)
        result = 31 * result + (questions?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "HomeworkQuestion(response_code=$response_code, response_msg=$response_msg, answers=$answers, questions=$questions)"
    }

}
