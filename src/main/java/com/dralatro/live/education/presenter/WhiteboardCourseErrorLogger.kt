/*
 * Error callback that logs a failure to get live course info without rethrowing it.
 */
package com.dralatro.live.education.presenter

import timber.log.Timber

object WhiteboardCourseErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Timber.e("Get live course info error: $throwable!")
    }
}
