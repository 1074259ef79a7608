/*
 * Shows a live lesson's details and the student's running score without a stream. getLiveInfo
 * switches on the loading view, fetches the lesson info, fills the labels through setLiveInfo and
 * then starts updateScoreInLive. That fetch and addScore both write the observable score, which
 * refreshes tv_student_score.
 */
package com.dralatro.live.education.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle

import com.dralatro.live.education.R
import com.dralatro.live.education.apis.LiveApisV2
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.retryDelay
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.util.applySchedulers

import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_live_without_stream.*

import timber.log.Timber

class LiveWithoutStreamFragment : BaseFragment() {
    /**
     * The label is rewritten only while the fragment is added; a change made while detached just
     * updates the value.
     */
    private var score by Delegates.observable(0) { _, _, newValue ->
        if (isAdded) {
            tv_student_score.text = getString(R.string.score_in_live, newValue)
        }
    }

    private var subject by Delegates.observable(0) { _, _, newValue ->
        if (isAdded) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_without_stream, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * 获取直播的基本信息
     */
    fun getLiveInfo(studentID: String, lessonID: String) {
        toggleLoadingState(true)
        // The subscription is disposed at ON_PAUSE, so a late response never reaches the views. On
        // success the loader is hidden; on failure it shows a retry action. lessonID is passed
        // before studentID.
        LiveApisV2.server.getLiveInfo(lessonID, studentID)
            .compose(applySchedulers())
            .retryDelay(10, TimeUnit.SECONDS)
            .autoDispose(this, Lifecycle.Event.ON_PAUSE)
            .subscribeBy(
                onNext = {
                    toggleLoadingState(false, true)
                    setLiveInfo(it.subject, it.className, it.grade, it.studentName, it.liveState)
                    updateScoreInLive(studentID, lessonID)
                },
                onError = {
                    toggleLoadingState(false, false) {
                        // Retry restarts the whole flow with the same IDs, including the score
                        // fetch.
                        this@LiveWithoutStreamFragment.getLiveInfo(studentID, lessonID)
                    }
                }
            )
    }

    /**
     * 设置直播的基本信息
     */
    fun setLiveInfo(
        subject: Int,
        className: String,
        grade: Int,
        studentName: String,
        liveState: String
    ) {
        // Subject and grade are 1-based: subject 1 reads element 0, and 0 or a value past the end
        // of the array throws.
        tv_subject.text = resources.getStringArray(R.array.courses)[subject - 1]
        tv_class_name.text = className
        tv_grade.text = resources.getStringArray(R.array.grade_list)[grade - 1]
        tv_student_name.text = studentName
        // An empty liveState leaves whatever text tv_live_state already shows.
        if (liveState.isNotEmpty()) {
            tv_live_state.text = liveState
        }
    }

    /**
     * 获取直播中的分数
     */
    fun updateScoreInLive(studentID: String, lessonID: String) {
        // retry(3) resubscribes up to three times; a final error is swallowed and the score stays
        // unchanged. Disposal waits for ON_DESTROY, unlike in getLiveInfo.
        LiveApisV2.server.getScoreInLive(lessonID, studentID)
            .retry(3)
            .compose(applySchedulers())
            .autoDispose(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(
                onNext = {
                    this.score = it.score
                },
                onError = {

                }
            )
    }

    /**
     * 设置加载控件状态，如果加载失败，可附带重试点击事件
     */
    fun toggleLoadingState(
        loading: Boolean,
        success: Boolean = false,
        retryEvent: (() -> Unit)? = null
    ) {
        Timber.d("loadingView: $loadingView")
        // A null loadingView makes this call do nothing. On success INVISIBLE keeps the view's
        // layout space; on failure the view stays visible with retry text, the error message and
        // retryEvent.
        loadingView?.let {
            if (loading) {
                it.visibility = View.VISIBLE
                it.startLoading(getString(R.string.live_info_loading))
            } else {
                if (success) {
                    it.visibility = View.INVISIBLE
                    it.stopLoading(false)
                } else {
                    it.visibility = View.VISIBLE
                    it.stopLoading(true, getString(R.string.retry), getString(R.string.net_error), retryEvent)
                }
            }
        }
    }

    /**
     * This goes through the observable score, so the label refreshes too: a score of 5 plus 3
     * shows 8.
     */
    fun addScore(newScore: Int) {
        score += newScore
    }

    companion object {
        fun newInstance() =
            LiveWithoutStreamFragment().apply {
                // The IDs come later through getLiveInfo, not through these empty arguments.
                arguments = Bundle()
            }
    }
}
