/*
 * Wraps a single answer-list string as an RxJava source that, for each subscriber, emits it once
 * and then completes.
 */
package com.dralatro.live.education.module.homework

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class AnswerListSource<T>(private val answerlist: String)
    : ObservableOnSubscribe<String> {

    override fun subscribe(it: ObservableEmitter<String>) {
        it.onNext(answerlist)
        it.onComplete()
    }
}
