/*
 * Shows a student's result for submitted homework. Once the view exists, it requests statistics
 * for the listener's course. On the main thread it fills in the score, comment, result image,
 * class figures, time and accuracy, then switches to the transcript layout. Progress and outcome
 * reach the hosting listener as onFragmentInteraction codes, and the parse button sends the host
 * back to the exercise state. The single subscription is kept in a field so onDestroyView can
 * dispose of it before the views it writes are gone.
 */
package com.dralatro.live.education.module.homework

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.R
import com.dralatro.live.education.fragment.BaseHomeworkFragment
import com.dralatro.live.education.util.secToTime

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HomeworkSubmittedFragment : BaseHomeworkFragment() {
    /**
     * SUBMITTED and TRANSCRIPT are the two values surface takes; updateSurface shows grade_view1
     * only for TRANSCRIPT and shows correct_work for anything else.
     */
    val SUBMITTED = 0
    val TRANSCRIPT = 1
    var surface = SUBMITTED
    /**
     * Disposed of and cleared in onDestroyView, so a reply that arrives late does not reach
     * requireView on a fragment that no longer has a view.
     */
    private var statisticsDisposable: Disposable? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_homework_new_submitted, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request starts only after the view exists, because the success handler looks up
        // every view through requireView.
        requestHomeworkStatistics()
    }

    override fun onDestroyView() {
        // The subscription is disposed of before the superclass tears the view down, so no
        // callback writes to views that are being removed.
        statisticsDisposable?.dispose()
        statisticsDisposable = null
        super.onDestroyView()
    }

    /**
     * Run by the parse button: it reports LOADING, then STATE_EXERCISE, to the listener in that
     * order.
     */
    fun onParsedata(){
        mListener?.onFragmentInteraction(TAG, HomeworkActivity.LOADING)
        mListener?.onFragmentInteraction(TAG,HomeworkActivity.STATE_EXERCISE)
    }


    /**
     * The subscription is kept and disposed when the view is destroyed. SetTextI18n is suppressed
     * because labels are built by concatenation.
     */
    @SuppressLint("CheckResult", "SetTextI18n")
    private fun requestHomeworkStatistics() {
        // mListener must already be set, or the !! throws; the course id is sent as the lesson_id
        // query. The network call runs on the io scheduler and results arrive on the main thread,
        // where the views are written.
        statisticsDisposable = QuestionApis.request.requestHomeworkStatistics(mListener!!.courseId)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ statistics ->
                requireView().findViewById<TextView>(R.id.tv_lesson_name).text =
                    statistics.lesson_title
                val score = statistics.student.score
                requireView().findViewById<TextView>(R.id.class_score).text = score.toString()
                requireView().findViewById<TextView>(R.id.reviews).text =
                    statistics.student.comment
                // The first threshold passed picks the image: a score of 85 fails 100 but passes
                // 80, so tailihaile is shown; anything below 60 falls through to zaijiezaili.
                if(score >= 100){
                    requireView().findViewById<ImageView>(R.id.submit_tips).setImageResource(R.drawable.zuodawanmei)
                }else if(score >= 80){
                    requireView().findViewById<ImageView>(R.id.submit_tips).setImageResource(R.drawable.tailihaile)
                }else if(score >= 60){
                    requireView().findViewById<ImageView>(R.id.submit_tips).setImageResource(R.drawable.biaoxianbucuo)
                }else{
                    requireView().findViewById<ImageView>(R.id.submit_tips).setImageResource(R.drawable.zaijiezaili)
                }
                requireView().findViewById<TextView>(R.id.class_count).text = statistics.avg.submitted_student_num.toString()
                requireView().findViewById<TextView>(R.id.class_average).text = statistics.avg.score.toString()
                requireView().findViewById<TextView>(R.id.class_rank).text = statistics.student.rank.toString()
                requireView().findViewById<TextView>(R.id.homework_time).text = "用时:" + secToTime(statistics.student.elapsed_time)
                // toInt truncates instead of rounding, so a correct_rate of 87.9 is shown as 87%.
                requireView().findViewById<TextView>(R.id.homework_accuracy).text = "正确率:" + statistics.student.correct_rate.toInt() + "%"

                // The click listener is attached only after a successful reply, so the button does
                // nothing while the statistics load or if they fail.
                requireView().findViewById<Button>(R.id.to_parse_data_view).setOnClickListener {
                    onParsedata()
                }
                // updateSurface itself reports LOAD_DONE_SUCC, so the listener receives that code
                // before SHOW_PARSE_DATAS.
                updateSurface(TRANSCRIPT)

                mListener?.onFragmentInteraction(TAG, HomeworkActivity.SHOW_PARSE_DATAS)

            }, { e ->
                e.printStackTrace()
                // On failure no views are filled and the surface is not switched; the listener
                // only receives LOAD_DONE_FAIL.
                mListener?.onFragmentInteraction(TAG, HomeworkActivity.LOAD_DONE_FAIL)
            })
    }

    /**
     * Reports LOAD_DONE_SUCC on every call, whatever value is passed, and then toggles the two
     * layouts. It needs a live view, since requireView throws without one.
     */
    fun updateSurface(s: Int) {
        mListener?.onFragmentInteraction(TAG,HomeworkActivity.LOAD_DONE_SUCC)
        surface = s
        if (surface == TRANSCRIPT) {
            requireView().findViewById<ConstraintLayout>(R.id.grade_view1).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.correct_work).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.grade_view1).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.correct_work).visibility = View.VISIBLE
        }
    }

}
