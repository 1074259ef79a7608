package com.dralatro.live.education.util

import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import timber.log.Timber

/** A FutureTask that logs what its task threw instead of keeping it silent. */
class CatchableFutureTask<V>(callable: Callable<V>) : FutureTask<V>(callable) {

    override fun done() {
        try {
            get()
        } catch (e: CancellationException) {
        } catch (e: ExecutionException) {
            Timber.e(e.cause, "task failed")
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }
}
