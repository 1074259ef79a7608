/*
 * Wraps a function and passes each ExamResponderQuestion to it unchanged.
 */
package com.dralatro.live.education.presenter

import com.dralatro.live.education.data.ExamResponderQuestion

class ResponderQuestionForwarder(private val func: (ExamResponderQuestion) -> Unit) : (ExamResponderQuestion) -> Unit {
    override fun invoke(question: ExamResponderQuestion) {
        func(question)
    }
}
