/*
 * Holds a counter tag: stop advances it and wraps from 10 back to 0, and isRunning reports whether
 * a caller's saved tag still matches.
 */
package com.dralatro.live.education.im.replay

class Stopable {
    private var runningTag = 0

    fun stop(){
        runningTag = if (runningTag > 9){
            0
        }else{
            runningTag + 1
        }
    }

    fun curRunningTag() = runningTag

    fun isRunning(tag : Int) = runningTag == tag
}
