/*
 * Base for media components: it gives them a ThreadPoolProxy for running blocks on the main thread
 * or any thread, a Timer, and prepared and released flags. release sets the released flag and
 * cancels the timer.
 */
package com.dralatro.live.education.media

import android.content.Context

import com.dralatro.live.education.util.ThreadPoolProxy

import java.util.Timer

import org.jetbrains.anko.AnkoLogger

abstract class MediaBox(val context: Context) : AnkoLogger {

    protected var isReleased: Boolean = false

    /**
     * The accessors are synchronized, so tasks on other threads see the current prepared flag.
     */
    @get:Synchronized @set:Synchronized
    protected var isPrepared: Boolean = false

    protected val mThreadProxy = ThreadPoolProxy(1)

    protected val mTimer = Timer()

    protected fun submitOnMain(block: () -> Unit) {
        mThreadProxy.submitOnMain { block() }
    }

    protected fun submitOnAny(block: () -> Unit) = mThreadProxy.submitOnAny { block() }

    open fun release() {
        isReleased = true
        // After cancel, a java.util.Timer rejects new tasks with IllegalStateException, so
        // subclasses must not schedule on mTimer once released.
        mTimer.cancel()
    }
}
