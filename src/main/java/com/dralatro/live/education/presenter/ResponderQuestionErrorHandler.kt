/*
 * Error callback for responder questions that only prints the stack trace.
 */
package com.dralatro.live.education.presenter

object ResponderQuestionErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
