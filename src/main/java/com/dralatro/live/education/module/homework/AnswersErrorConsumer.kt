/*
 * Prints the error's stack trace, then posts AnswersErrorRunnable on the fragment's handler;
 * nothing is posted when the handler is null.
 */
package com.dralatro.live.education.module.homework

import io.reactivex.functions.Consumer

internal class AnswersErrorConsumer<T>(val fragment: ExerciseFragment)
    : Consumer<Throwable> {

    override fun accept(e: Throwable) {

        e.printStackTrace()
        fragment.handler?.post(AnswersErrorRunnable(this))
    }
}
