/*
 * Displays a lesson's homework summary before the exercise starts. newInstance stores a
 * HomeworkStatBean in the arguments bundle, and initBrief reads it back once the view exists.
 * onViewCreated sets up the start button first and then fills the views. The fragment reports to
 * mListener with its TAG in two cases: LOAD_DONE_SUCC once the views are filled, and
 * STATE_EXERCISE when the button is tapped.
 */
package com.dralatro.live.education.module.homework

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.compatAppend
import com.dralatro.live.education.fragment.BaseHomeworkFragment

import kotlinx.android.synthetic.main.fragment_homework_ready.*

class HomeworkReadyFragment : BaseHomeworkFragment() {

    companion object {
        /**
         * newInstance uses this key to store the bean and initBrief uses it to read the bean back.
         */
        var ARG_BRIEF = "arg_homework_statistics"

        @JvmStatic
        fun newInstance(brief: HomeworkStatBean) = HomeworkReadyFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_BRIEF, brief)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return  inflater.inflate(R.layout.fragment_homework_ready, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btn_do_homework.setOnClickListener {
            // Asks the host to switch to the exercise state. Nothing happens if mListener is null.
            mListener?.onFragmentInteraction(TAG, HomeworkActivity.STATE_EXERCISE)
        }
        initBrief()
    }

    // If the arguments or the bean are missing, the views stay unfilled and LOAD_DONE_SUCC is
    // never sent. An exception is printed and swallowed, so a failure also leaves the load
    // unreported.
    private fun initBrief() {
        try {
            var brief: HomeworkStatBean? = null
            arguments?.let {
                brief = it.getParcelable(ARG_BRIEF)
            }
            brief?.run {
                tv_lesson_name.text = lesson_title
                // Without a keypoints comment only the icon is shown, no statistics
                if (exam_keypoints_mastered_comment.isEmpty()) {
                    iv_homework_icon.visibility = View.VISIBLE
                    view_homework_stat.visibility = View.INVISIBLE
                } else {
                    iv_homework_icon.visibility = View.INVISIBLE
                    view_homework_stat.visibility = View.VISIBLE
                    tv_name.text = Personal.name
                    tv_correct.text = SpannableStringBuilder().apply {
                        // The rate is truncated, not rounded: 87.9f is shown as 87.
                        append(exam_correct_rate.toInt().toString())
                        // The second AbsoluteSizeSpan argument is true, so the 15 is measured in
                        // dp. This draws the "%" at its own size next to the number.
                        compatAppend("%", AbsoluteSizeSpan(15, true),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    tv_knowledge.text = exam_keypoints_mastered_comment
                }
                // Sent only when a bean was found, whichever visibility branch ran.
                mListener?.onFragmentInteraction(TAG, HomeworkActivity.LOAD_DONE_SUCC)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
