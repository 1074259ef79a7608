/*
 * Turns the engine's end code into UI feedback on the handler thread. Codes 1000, 16385 and 16386
 * show error toasts, and 70015 does nothing. Any other code updates the current decoder's spoken
 * state and clears isVoiceStart.
 */
package com.dralatro.live.education.module.homework

import org.jetbrains.anko.toast

import timber.log.Timber

internal class OnEndRunnable(
    private val listener: FragmentEngineListener,
    private val code: Int
) : Runnable {

    override fun run() {

        try {
            if (code == 1000) {

                listener.fragment.context?.toast("引擎初始化失败，缺少离线数据")
            } else if (code == 16385 || code == 16386) {
                listener.fragment.context?.toast("停止录音，评测失败，网络异常")
            } else if (code != 70015) {
                // 单题时或已超出题目范围时使用状态 2，否则使用状态 0
                if (listener.fragment.position < (listener.fragment.mQuestions?.size
                        ?: -1) && listener.fragment.mQuestions?.size != 1
                ) {
                    // E.g. position 2 of 5 questions lands here; position 5 of 5, a single
                    // question, or null mQuestions (size -1) gets state 2.
                    listener.fragment.mPagerAdapter?.getDecoder(listener.fragment.position)
                        ?.setOnSpokenStateChanged(0)
                } else {
                    listener.fragment.mPagerAdapter?.getDecoder(listener.fragment.position)
                        ?.setOnSpokenStateChanged(2)

                }
                listener.fragment.isVoiceStart = false
            }
        } catch (e: Exception) {
            // Exceptions from the UI update are logged, not rethrown.
            Timber.e("Exception: $e")
        }
    }
}
