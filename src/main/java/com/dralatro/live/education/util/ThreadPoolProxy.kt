/*
 * Runs blocks either on the Android main thread through a Handler or on a background executor. The
 * executor is a single thread when poolSize is 1 and a fixed pool otherwise. Both shutdown methods
 * drop pending main-thread posts and stop the executor, after which submitOnAny returns false.
 */
package com.dralatro.live.education.util

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

class ThreadPoolProxy(poolSize: Int = 1) {

    private val mHandler: Handler
    private val mExecutor: ExecutorService

    init {
        mHandler = Handler(Looper.getMainLooper())
        mExecutor = if (poolSize == 1) Executors.newSingleThreadExecutor() else Executors.newFixedThreadPool(poolSize)
    }

    fun submitOnMain(block: () -> Unit) {
        mHandler.post {
            block()
        }
    }

    /**
     * delay is in milliseconds, as Handler.postDelayed expects.
     */
    fun submitOnMainDelayed(block: () -> Unit, delay: Long) {
        mHandler.postDelayed({ block() }, delay)
    }

    fun submitOnAny(block: () -> Unit): Boolean {
        try {
            mExecutor.submit(CatchableFutureTask(Callable {
                block()
            }))
            return true
        } catch (e: RejectedExecutionException) {
            e.printStackTrace()
        }
        return false
    }

    fun shutdown() {
        mHandler.removeCallbacksAndMessages(null)
        mExecutor.shutdown()
    }

    /**
     * Blocks the caller for up to 60 seconds while tasks finish, then interrupts them via
     * shutdownNow and waits up to 60 seconds more.
     */
    fun shutdownAwait() {
        mHandler.removeCallbacksAndMessages(null)
        mExecutor.shutdown()
        try {
            if (!mExecutor.awaitTermination(60, TimeUnit.SECONDS)) {
                mExecutor.shutdownNow()
                if (!mExecutor.awaitTermination(60, TimeUnit.SECONDS))
                    Log.e("ThreadProxy", "shutdown executing task fail!")
            }
        } catch (ie: InterruptedException) {
            ie.printStackTrace()
            // Restores the interrupt flag that was cleared when the exception was thrown.
            Thread.currentThread().interrupt()
        }
    }

}
