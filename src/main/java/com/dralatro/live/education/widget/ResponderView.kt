/*
 * Shows an answer panel for a live exam question: the options sit in a horizontal list, a ticker
 * counts the seconds spent, and a submit button sends the checked answers out through the `submit`
 * callback. A caller normally calls `setOptions`, which resets the button, loads the options and
 * starts the ticker. It then reports the outcome with `answerSuccess` or `answerFail`, or forces
 * an end with `autoSubmit` or `hide`. The button's progress value holds the submit state: 0 idle,
 * 50 in flight, 100 done, -1 failed.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralatro.live.education.R
import com.dralatro.live.education.data.ExamResponderQuestion
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.extension.format2TimeString
import com.dralatro.live.education.util.resetOnClickAnimation
import com.dralatro.live.education.util.setOnclickAnimation
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.layout_responder.view.*
import timber.log.Timber
import java.util.concurrent.TimeUnit

class ResponderView(context: Context, attributeSet: AttributeSet?) :
        ConstraintLayout(context, attributeSet) {

    constructor(context: Context) : this(context, null)

    /**
     * Built on first access, which is the adapter assignment in `init`, so it starts with `single`
     * as true; later changes reach it through `update`.
     */
    private val adapter: ResponderAdapter by lazy { ResponderAdapter(context, single) }
    private var practiceID = ""
    /**
     * The `= true` initializer does not run this setter; the setter writes to `tv_exam_type`, so
     * it only works once the layout is inflated.
     */
    var single: Boolean = true
        set(value) {
            field = value
            if (value) {
                tv_exam_type.text = context.getString(R.string.responder_dialog_single_choice)
            } else {
                tv_exam_type.text = context.getString(R.string.responder_dialog_multiple_choice)
            }
        }
    private var elapsedSeconds: Long = 0
    /**
     * The interval's first tick arrives after one second carrying 0, so elapsed time is the last
     * tick plus one: after three ticks `elapsedSeconds` is 2 and this gives 3.
     */
    private val examDuration: Long
        get() = elapsedSeconds + 1

    init {
        inflate(context, R.layout.layout_responder, this)
        option_checker.layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL}
        option_checker.adapter = this.adapter
        btn_submit.setOnclickAnimation()
        btn_submit.setIndeterminateProgressMode(true)
        btn_submit.setOnClickListener {
            // A tap is ignored while a submission is pending (50) or has succeeded (100); from the
            // failed state (-1) the user can submit again.
            if (btn_submit.progress == 50 || btn_submit.progress == 100) return@setOnClickListener
            val checked = adapter.getChecked()
            if (checked.isNotEmpty()) {
                btn_submit.progress = 50
                btn_submit.resetOnClickAnimation()
                // The trailing lambda is the completion callback: the receiver calls it when done
                // to restore the click animation removed just above.
                submit?.invoke(practiceID, checked, examDuration) {
                    btn_submit.setOnclickAnimation()
                }
            } else {
                Toast.makeText(context, "未选择答案", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun setOptions(question: ExamResponderQuestion) {
        // A status of 1 hands the question to `showWaiting` and hides the panel without loading
        // options or starting the ticker.
        if (question.answer_status == 1) {
            showWaiting?.invoke(question)
            visibility = View.GONE
            return
        } else {
            // Type 1 is single choice; any other value is treated as multiple choice.
            single = question.type == 1
            btn_submit.visibility = View.VISIBLE
            option_checker.visibility = View.VISIBLE
            tv_exam_type.visibility = View.VISIBLE
            btn_submit.progress = 0
        }
        practiceID = question.exam_resource_id
        // Selections arrive comma-separated, so "A,B,C" gives three options; an empty string still
        // gives one empty option.
        val options = question.selections.split(",")
        adapter.update(options, single)
        startCount()
        visibility = View.VISIBLE
    }

    fun answerFail() {
        Toast.makeText(context, context.getString(R.string.live_exercise_answer_submit_error), Toast.LENGTH_SHORT).show()
        btn_submit.progress = -1
    }

    fun answerSuccess() {
        btn_submit.progress = 100
    }

    private var examCount: Disposable? = null

    /**
     * Any earlier ticker is disposed first so only one counts, and the count restarts from zero.
     */
    fun startCount() {
        examCount?.disposeIfNot()
        elapsedSeconds = 0
        // Ticks are moved to the main thread because `onNext` writes to a view; each tick is shown
        // as milliseconds (tick 5 shows 5000 ms).
        examCount = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            Timber.e("ticker error: $it")
                        },
                        onNext = {
                            elapsedSeconds = it
                            tv_responder_count_down.text = (it * 1000).format2TimeString()
                        }
                )
    }

    /**
     * Takes the exam resource id, the checked answers, the duration in seconds and a completion
     * callback.
     */
    var submit: ((String, String, Long, () -> Unit) -> Unit)? = null

    var showWaiting: ((ExamResponderQuestion) -> Unit)? = null

    /**
     * The panel is hidden first, so a second call does nothing; with nothing checked, the callback
     * runs at once instead of a submission.
     */
    fun autoSubmit(callback: () -> Unit) {
        if (visibility != View.GONE) {
            visibility = View.GONE
            val checked = adapter.getChecked()
            if (checked.isNotEmpty()) {
                submit?.invoke(practiceID, checked, examDuration, callback)
            } else {
                callback()
            }
        }
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE reports false as well.
     */
    val isShowing: Boolean
        get() = visibility == View.VISIBLE

    /**
     * Stops the ticker as well as hiding, unlike the early return in `setOptions`.
     */
    fun hide() {
        examCount?.disposeIfNot()
        visibility = View.GONE
    }
}
