/*
 * Sets spoken state 1 on the decoder at the fragment's current position; does nothing if the
 * adapter or decoder is null.
 */
package com.dralatro.live.education.module.homework

internal class OnBeginRunnable(
    private val listener: FragmentEngineListener
) : Runnable {

    override fun run() {
        listener.fragment.mPagerAdapter?.getDecoder(listener.fragment.position)
            ?.setOnSpokenStateChanged(1)
    }
}
