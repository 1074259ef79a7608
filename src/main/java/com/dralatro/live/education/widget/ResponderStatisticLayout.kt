/*
 * Shows an answer panel as an overlay. A caller attaches it with showWithAnimation, then fills it
 * with answerSuccess for the submitted answer or setResult for the graded statistics. Each of
 * these shows one pair of sections and hides the other pair. The close button detaches the view
 * and then notifies cancelListener. The valid flag turns true on show and false on dismiss.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.dralatro.live.education.R
import com.dralatro.live.education.data.ExamStatisticResult

import kotlinx.android.synthetic.main.layout_responder_statistic.view.*

import timber.log.Timber

class ResponderStatisticLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {

    constructor(context: Context) : this(context, null)

    /**
     * Called only from the close-button path, after the view has been detached, with this layout
     * as the argument; calling dismiss directly does not fire it.
     */
    var cancelListener: ((ResponderStatisticLayout) -> Unit)? = null

    /**
     * Created on first access, which happens in init when it is set on recycler_rank.
     */
    private val adapter by lazy {
        ClassRankAdapter(context)
    }

    var valid = true

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_responder_statistic, this)
        recycler_rank.layoutManager = LinearLayoutManager(context)
        recycler_rank.adapter = adapter
        dialog_close.setOnClickListener { removeMyself() }
    }

    /**
     * Formats answerOrder, elapseTime and answer into the three responder text views.
     */
    fun answerSuccess(answer: String, answerOrder: Int = 22, elapseTime: String, correctState: Int) {
        background_statistic.visibility = View.GONE
        result_statistic.visibility = View.GONE
        background_result.visibility = View.VISIBLE
        result_responder.visibility = View.VISIBLE

        tv_exam_result.visibility = View.VISIBLE
        tv_exam_long_ticker_result.visibility = View.VISIBLE
        tv_exam_upload_result.visibility = View.VISIBLE

        tv_exam_upload_result.text = context.getString(R.string.exam_upload_result, answerOrder)
        tv_exam_long_ticker_result.text = context.getString(R.string.exam_elapsed_time, elapseTime)
        tv_exam_result.text = context.getString(R.string.exam_answer_result, answer)
    }

    fun setResult(result: ExamStatisticResult) {
        background_statistic.visibility = View.VISIBLE
        result_statistic.visibility = View.VISIBLE
        background_result.visibility = View.GONE
        result_responder.visibility = View.GONE

        // A correct_status of 1 shows the right icon and hides the correct-answer line; any other
        // value shows the wrong icon and the correct answer.
        if (result.correct_status == 1) {
            image_answer_state.setImageResource(R.drawable.icon_answer_right)
            tv_answer_correct.visibility = View.GONE
        } else {
            image_answer_state.setImageResource(R.drawable.icon_answer_wrong)
            tv_answer_correct.visibility = View.VISIBLE
            tv_answer_correct.text = context.getString(R.string.answer_correct, result.correct_answer)
        }
        tv_answer_state.text = result.comment

        // An empty answer clears the row instead of formatting the string with an empty value;
        // elapsed time below is handled the same way.
        if ( result.answer.isNotEmpty() ) {
            tv_answer_student.text = context.getString(R.string.answer_student, result.answer)
        } else {
            tv_answer_student.text = ""
        }

        if ( result.elapsed_time.isNotEmpty() ) {
            tv_answer_elapsed_time.text = context.getString(R.string.exam_elapsed_time, result.elapsed_time)
        } else {
            tv_answer_elapsed_time.text = ""
        }

        // Refills the class rank list shown in recycler_rank.
        adapter.uppdate(result.classes)
    }

    fun showWithAnimation(newParent: ViewGroup) {
        // Returns if the view is already attached, since adding a view that has a parent throws
        // IllegalStateException.
        if ( parent != null ) {
            return
        }
        valid = true
        newParent.addView(this)
        // Stays hidden until the enter animation starts
        this.visibility = View.INVISIBLE
        newParent.invalidate()
        // post runs the animation after this view has been queued for layout in its new parent.
        post {
            val animation = AnimationUtils.loadAnimation(context, R.anim.anim_redpacket_in).apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                        visibility = View.VISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                    }

                })
            }
            startAnimation(animation)
        }
    }

    private fun removeMyself() {
        dismiss()
        cancelListener?.invoke(this)
    }


    fun dismiss() {
        Timber.d("parent $parent")
        // The view is removed only when it is attached, but valid becomes false in either case.
        if ( this.isShowing() ) {
            (parent as? ViewGroup)?.removeView(this)
        }
        valid = false
    }

    /**
     * Counts as showing whenever it has any parent, whether or not it is visible.
     */
    fun isShowing() = (parent != null)

}
