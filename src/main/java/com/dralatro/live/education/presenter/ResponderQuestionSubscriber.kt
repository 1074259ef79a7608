/*
 * Observable source that parses the stored JSON string into one ExamResponderQuestion with the
 * shared gson instance and emits it.
 */
package com.dralatro.live.education.presenter

import com.dralatro.live.education.data.ExamResponderQuestion
import com.dralatro.live.education.util.gson
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class ResponderQuestionSubscriber(private val ext: String) : ObservableOnSubscribe<ExamResponderQuestion>{
    override fun subscribe(it: ObservableEmitter<ExamResponderQuestion>) {
        // No onComplete follows, so the stream stays open after its one item; an exception thrown
        // by the parse goes to onError.
        it.onNext(gson.fromJson(ext, ExamResponderQuestion::class.java))
    }
}
