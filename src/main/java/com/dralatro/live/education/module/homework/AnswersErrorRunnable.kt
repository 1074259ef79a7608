/*
 * Puts the fragment back into its retry state after a submission error, running on the fragment
 * handler's thread: the submit layout and retry button are shown, the loading spinner is removed,
 * and the homework pager is hidden.
 */
package com.dralatro.live.education.module.homework

import androidx.constraintlayout.widget.ConstraintLayout

import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import com.dralatro.live.education.R
import com.dralatro.live.education.widget.CanNoScrollViewPager

import org.jetbrains.anko.toast

internal class AnswersErrorRunnable(private val consumer: AnswersErrorConsumer<*>)
    :Runnable {

    override fun run() {

        consumer.fragment.requireView().findViewById<ConstraintLayout>(R.id.submit_layout).visibility = View.VISIBLE
        consumer.fragment.requireView().findViewById<Button>(R.id.retry_btn).visibility = View.VISIBLE
        consumer.fragment.requireView().findViewById<ProgressBar>(R.id.replay_loading).visibility = View.GONE
        // INVISIBLE, unlike GONE, keeps the pager's layout space, so the screen does not reflow.
        consumer.fragment.requireView().findViewById<CanNoScrollViewPager>(R.id.my_homework_adapter).visibility = View.INVISIBLE
        // The retry toast is skipped while the fragment is paused.
        if (!consumer.fragment.isPaused) consumer.fragment.context?.toast("上传答案失败，请重试！")
    }
}
