/*
 * Consumer that runs the given function for every notification it receives, whether next, error or
 * complete, and ignores the notification's content.
 */
package com.dralatro.live.education.presenter

import com.dralatro.live.education.data.ExamUploadResult
import io.reactivex.Notification
import io.reactivex.functions.Consumer

internal class SubmitNotificationRunner<in T>(private val func: () -> Unit) : Consumer<Notification<ExamUploadResult>> {
    override fun accept(t: Notification<ExamUploadResult>) {
        func.invoke()
    }
}
