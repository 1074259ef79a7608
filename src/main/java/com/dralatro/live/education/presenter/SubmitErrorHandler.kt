/*
 * Error handler that prints the stack trace, then tells the given responder view the answer
 * failed.
 */
package com.dralatro.live.education.presenter

import com.dralatro.live.education.widget.ResponderView

internal class SubmitErrorHandler(private val responderView: ResponderView) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
        responderView.answerFail()
    }
}
