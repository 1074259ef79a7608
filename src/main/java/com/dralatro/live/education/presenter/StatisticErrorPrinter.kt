/*
 * Error callback that only prints the given throwable's stack trace.
 */
package com.dralatro.live.education.presenter

internal object StatisticErrorPrinter : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
