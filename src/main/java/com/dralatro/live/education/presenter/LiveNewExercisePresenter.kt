/*
 * Presenter for an in-class exercise screen: it loads the practice questions (live or replay) or
 * their statistics, moves through questions, records spoken answers through the app-wide sound
 * engine, and submits every answer together with an elapsed-time counter. Each fetch ends by
 * setting curQuestion to 0, and that property's observer pushes the selected question, any
 * matching stored answer and the navigation flags to the view. Spoken results arrive through
 * mEngineListener, which attach registers; judgeUserScoreHigh keeps the best result per exam item
 * in the model, and onSubmit later reads those results back. The time counter is loaded and
 * started after a live fetch, sent with pauses and the submission, and stopped once a submission
 * succeeds.
 */
package com.dralatro.live.education.presenter

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

import cn.dorvemex.exerciseanalysis.bean.AnswerBean
import cn.dorvemex.exerciseanalysis.bean.Words

import com.google.gson.reflect.TypeToken
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.feature.ExerciseSatus
import com.dralatro.live.education.feature.INewLiveExerciseModel
import com.dralatro.live.education.feature.INewLiveExercisePresenter
import com.dralatro.live.education.feature.INewLiveExerciseView
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.getGson
import com.dralatro.singsoundlib.SingSoundEngine
import com.dralatro.utils.ResultUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.StringTokenizer

import kotlin.properties.Delegates

import org.jetbrains.anko.AnkoLogger
import org.json.JSONObject

import retrofit2.HttpException

import timber.log.Timber

class LiveNewExercisePresenter(context: Context, private val courseId: String, private val responseId: String) :
        LiveBasePresenter<INewLiveExerciseView, INewLiveExerciseModel>(context), INewLiveExercisePresenter, AnkoLogger {
    /**
     * Elapsed-time counter. It stays -1 until a live fetch loads it from the model's cache, then
     * each tick of countdownConsumer increments it; pauseDecode and onSubmit send its current
     * value.
     */
    private var time = -1
    /**
     * Number of engine results for the current question. The curQuestion observer resets it to 0,
     * and startSpokenClick refuses once it exceeds 5, so six results are accepted before further
     * recording is blocked.
     */
    var voiceCount = 0
    /**
     * Set when a recording starts and cleared in onEnd. The state-change end code returns before
     * the reset, so the flag stays true in that case; while it is true, judgeUserSpokenState
     * ignores navigation.
     */
    private var isVoiceStart: Boolean = false
    /**
     * Ticking subscription that increments time. It is disposed before a new one starts and after
     * a successful submit, so no more than one counter runs from this presenter.
     */
    var countdownConsumer: Disposable? = null
    /**
     * A question counts as unanswered only when its decode view exists and reports no reply. A
     * null view, a null model or an empty list all give true.
     */
    override fun isExerciseDone(): Boolean {
        model?.livePractices?.let {
            it.forEachIndexed { index, _ ->
                if (view?.getDecode(index)?.isHaveReply == false) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Pauses playback of the current question, builds one AnswerBean per question that has a
     * decode view, serializes the list to JSON and submits it with the current time value.
     */
    override fun onSubmit() {
        view?.getDecode(curQuestion)?.pausePlay()
        val livePractices = (model?.livePractices ?: arrayListOf())
        val spokenState = model?.spokenState ?: false
        val answersList = arrayListOf<AnswerBean>()
        livePractices.forEachIndexed { i, question ->
            view?.getDecode(i)?.apply {
                var answer = ""
                val words = arrayListOf<Words>()
                // Choice answers are joined with a trailing comma, for example ["1","3"] becomes
                // "1,3,", which the trim below turns into "1,3".
                if (userAnswer?.answers != null && userAnswer.answers.size > 0) {
                    val answers = userAnswer?.answers
                    if (answers != null) {
                        for (item in answers) {
                            answer += "$item,"
                        }
                    } else {
                        throw NullPointerException()
                    }
                }
                // The elvis only applies to the else branch. When relation data exists, its id is
                // used; otherwise the question's own id is used, or an empty string if that is
                // null.
                val exam_resource_id = if (question.myRelationData != null) question.myRelationData.exam_resource_id else question.exam_resource_id ?: ""
                // Placeholder answers become empty: ["-1"] produces "-1,", and a null element
                // produces text containing "null".
                if (answer.isBlank() || answer == "-1" || answer == "-1," || answer == "," || answer.contains("null")) answer = ""
                if (answer.endsWith(",")) answer = answer.substring(0, answer.length - 1)
                // Spoken mode. An unanswered question sends every word of its text with score 0,
                // and an answered one sends the stored best engine result broken into word detail
                // and the four scores.
                if (spokenState) {
                    if (answer == "") {
                        // Tags are stripped first, then the text is split on spaces, punctuation,
                        // quotes, newlines and '#', so "Hi, Tom!" yields the words Hi and Tom.
                        val content = Html.fromHtml(question.content).toString()
                        StringTokenizer(content, " ,?.!:\"\"\'\'\n#").apply {
                            while (hasMoreElements()) {
                                words.add(Words(nextToken(), 0))
                            }
                        }
                        answersList.add(AnswerBean(exam_resource_id, "", words, 0, 0, 0, 0))
                    } else {
                        // This is the result kept by judgeUserScoreHigh, so it holds the highest
                        // overall score recorded for this exam item.
                        val result: JSONObject? = model?.getScoreReult(exam_resource_id)
                        val wordDetail = ResultUtil.getWordsDetailForString(result)
                        // An empty word-detail string gives an empty list and is never passed to
                        // Gson.
                        val wordsDetail = if (wordDetail != "") getGson().fromJson<List<Words>>(wordDetail, object : TypeToken<List<Words>>() {}.type) else emptyList()
                        answersList.add(AnswerBean(exam_resource_id, "", wordsDetail, ResultUtil.getIntegrity(result), ResultUtil.getPron(result), ResultUtil.getFluency(result), ResultUtil.getOverAll(result)))
                    }
                } else {
                    // Outside spoken mode only the joined choice text is sent.
                    answersList.add(AnswerBean(exam_resource_id, answer))
                }
            }
        }
        val answers = getGson().toJson(answersList)
        // The request is retried DEFAULT_RETRY_TIMES times before onError runs. A 400 reloads the
        // questions through fetchPartices with an empty responder id; any other error reports
        // failure. On success, elapsed_time is shown as mm:ss with minutes taken mod 60, so 125
        // gives "02:05" and 3725 also gives "02:05".
        model?.submitAnswer(answers, time)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.retry(DEFAULT_RETRY_TIMES)
                ?.subscribeBy(
                        onError = {
                            Timber.e("submit answer error: ${it.message}")
                            if (it is HttpException && it.code() == 400) {
                                fetchPartices()
                            } else {
                                view?.isSubmit(false)
                            }
                        },
                        onNext = {
                            Timber.d("submit answer success")
                            countdownConsumer?.dispose()
                            val minutes = it.elapsed_time / 60 % 60
                            val seconds = it.elapsed_time % 60
                            val minStr = if (minutes >= 10) "${minutes}" else "0${minutes}"
                            val secStr = if (seconds >= 10) "${seconds}" else "0${seconds}"
                            val useTime = "$minStr:$secStr"
                            view?.onFetchParticesForRusult(it.answer, model?.spokenState ?: false, useTime, it.order)
                            ClientStatisticsManager.onEvent(
                                    context,
                                    JSONObject().apply {
                                        // The first object describes the event (page, id, label)
                                        // and the second carries the lesson id.
                                        put(Key.PAGE_NAME, Page.LIVE)
                                        put(Key.EVEBT_ID, "随堂练")
                                        put(Key.EVEBT_LABEL, "参与随堂练习")
                                    },
                                    JSONObject().apply {
                                        put(Key.LESSON_ID, courseId)
                                    })
                        })
    }

    /**
     * Builds "current / total" with both parts zero-padded to two digits, then enlarges and
     * colours only the current number. Index 2 of 12 gives "03 / 12" with the span over "03";
     * index 9 gives "10" with no padding.
     */
    internal fun getQuestionIndex(type: Int, index: Int, totalNum: Int): SpannableString {
        var indexStr = (index + 1).toString()
        if (index < 9) {
            indexStr = "0$indexStr"
        }
        var totalNum = totalNum.toString()
        if (totalNum.toInt() < 10) {
            totalNum = "0$totalNum"
        }
        val title = "$indexStr / $totalNum"

        val orderSpan = SpannableString(title)
        orderSpan.setSpan(RelativeSizeSpan(1.5f), 0, indexStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)//当前题号放大1.5倍
        orderSpan.setSpan(ForegroundColorSpan(Color.parseColor("#1483f9")), 0, indexStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return orderSpan
    }

    /**
     * Practice with a non-empty constructor responseId loads replay data, practice otherwise loads
     * live questions, statistics loads stats, and any other state does nothing.
     */
    override fun fetchStateDatas(state: ExerciseSatus, responderId: String) {
        if (state == ExerciseSatus.PARTICE && responseId.isNotEmpty()) {
            fetchReplayPartices()
        } else if (state == ExerciseSatus.PARTICE) {
            fetchPartices(responderId)
        } else if (state == ExerciseSatus.STATISTIC) {
            fetchStats(responderId)
        }
    }

    /**
     * 暂停引擎播放
     */
    override fun pauseDecode(id: String) {
        // The model receives the current time value along with the id.
        model?.pauseView(id, time)
        view?.getDecode(curQuestion)?.pausePlay()
    }

    /**
     * 释放引擎播放
     */
    override fun releaseDecode() {
        // Only the current question's decode view is released.
        view?.getDecode(curQuestion)?.onDestory()
    }

    override fun onSeeWrite() {
        // Each call flips the flag, and its observer below updates the view.
        isSeeWrite = !isSeeWrite
    }

    /**
     * In unsubmitted spoken mode, an unrecorded question that is not the last one shows a
     * confirmation instead of advancing. The last question falls through to nextQuestion, which
     * ends in submission.
     */
    override fun judgeUserSpokenState() {
        if (isVoiceStart) return
        if (model?.submitedState != true && model?.spokenState == true) {
            val decode = view?.getDecode(curQuestion)
            if (decode != null && !decode.isHaveReply && (curQuestion + 1) < (model?.livePractices?.size ?: 0)) {
                view?.showSpokenMessage("还未评测哦，确定要切换吗？")
                return
            }
        }
        nextQuestion()
    }

    override fun nextQuestion() {
        val nextIndex = curQuestion + 1
        // In spoken mode, moving past the last question triggers submission instead. Outside
        // spoken mode, the out-of-range index is still stored, but the observer sends nothing to
        // the view.
        if (nextIndex >= (model?.livePractices?.size ?: 0) && model?.spokenState == true) {
            view?.onSubmited()
            return
        }
        curQuestion = nextIndex
    }

    override fun lastQuestion() {
        curQuestion -= 1
    }

    override fun locationQuestion(index: Int) {
        curQuestion = index
    }

    /**定位题目，questtion=-1 则表示未加载好*/
    private var curQuestion: Int by Delegates.observable(-1) { _, old, new ->
        val livePractices = (model?.livePractices ?: arrayListOf())
        // The observer runs on every assignment, including when the same index is assigned again,
        // so a completed fetch always redraws question 0.
        val answers = model?.answers
        val size = livePractices.size
        // Indexes outside the list (-1 before loading, or past the end) are stored without any
        // view update.
        if (new < 0 || size <= new) return@observable
        val question = livePractices[new]
        // Looks up a stored answer by comparing string ids. A question with role 1 and relation
        // data matches on the related id; every other question matches on its own id.
        var bean: AnswerBean? = null
        answers?.let {
            bean = it.firstOrNull {
                val rel = question.myRelationData
                if (question.role == 1 && rel != null) {
                    it.exam_resource_id == rel.exam_resource_id.toString()
                } else {
                    it.exam_resource_id == question.exam_resource_id.toString()
                }
            }
        }
        // A previous index outside the list is reported as -1, so the view has no earlier question
        // to restore.
        val oldIndex = if (old < 0 || livePractices.size <= old) {
            -1
        } else {
            old
        }
        // A new question starts with a fresh recording allowance.
        voiceCount = 0
        // The two booleans after the title tell the view whether a previous and a next question
        // exist; for example, index 0 of 3 gives false and true.
        view?.onExerciseDataSetChanged(question,
                oldIndex,
                new,
                bean,
                getQuestionIndex(question.type, new, livePractices.size),
                new - 1 >= 0,
                new + 1 < livePractices.size,
                model?.spokenState ?: false,
                model?.submitedState ?: false,
                model?.subject == FLAG_SUBJECT_CHN)
    }

    override fun attach(view: INewLiveExerciseView?, model: INewLiveExerciseModel?) {
        super.attach(view, model)
        // Engine callbacks reach this presenter only after this registration.
        EducationApplication.singSoundEngine.setEngineListener(mEngineListener)
    }

    /**
     * Continues only when isNewResponder returns exactly false; a null model or a true result
     * stops the fetch before the loading indicator appears.
     */
    private fun fetchPartices(responderId: String = "") {
        Timber.i("fetchPartices:$responderId")
        view?.getDecode(curQuestion)?.pausePlay()
        if (model?.isNewResponder(responderId) != false) return
        view?.showLoadding()
        model?.fetchLivePractices()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.retry(DEFAULT_RETRY_TIMES)
                ?.autoDispose(this, PresenterLifecycle.Event.DETACH)
                ?.subscribeBy(
                        onError = {
                            if (it is HttpException && it.code() == 400) {
                                // A 400 response has its own view callback; every other error
                                // reports a plain failure.
                                view?.onFecthParticesBeyond2Hours()
                            } else {
                                view?.onFetchParticesForRusult(false, null)
                            }
                        },
                        onComplete = {
                            view?.hideLoading()
                            Timber.i("isNewResponder=${model?.isNewResponder()}")
                            if (model?.isNewResponder() == true) return@subscribeBy
                            model?.setResponderid()
                            if (model?.submitedState == true) {
                                // Already submitted: the stored results are shown and the timer is
                                // not started.
                                view?.onFetchParticesForRusult(
                                        model!!.answers,
                                        model?.spokenState ?: false,
                                        model!!.useTime,
                                        model!!.order
                                )
                            } else {
                                // Not submitted yet: the questions are shown, and then the counter
                                // resumes from the cached time for this responder, or from 0 if
                                // there is no model.
                                view?.onFetchParticesForRusult(true,
                                        model!!.livePractices,
                                        model?.spokenState ?: false,
                                        model?.writeState ?: false
                                )
                                time = model?.getResponceTimeWithCache(responderId) ?: 0
                                // Disposing first keeps a repeated fetch from running two
                                // counters, which would double the increments.
                                countdownConsumer?.dispose()
                                countdownConsumer = startCountdown1 { time++ }
                            }
                            curQuestion = 0
                        }
                )
    }

    /**
     * Replay loads by the constructor responseId. It skips the responder check, the loading
     * indicator and the timer, then selects question 0.
     */
    private fun fetchReplayPartices() {
        model?.fetchReplayPartice(responseId)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.retry(DEFAULT_RETRY_TIMES)
                ?.autoDispose(this, PresenterLifecycle.Event.DETACH)
                ?.subscribeBy(
                        onError = {
                            if (it is HttpException && it.code() == 400) {
                                view?.onFecthParticesBeyond2Hours()
                            } else {
                                view?.onFetchParticesForRusult(false, null)
                            }
                        },
                        onComplete = {
                            view?.onFetchParticesForRusult(true,
                                    model!!.livePractices,
                                    model?.spokenState ?: false,
                                    model?.writeState ?: false
                            )
                            curQuestion = 0
                        }
                )
    }

    /**
     * Uses the same responder gate as fetchPartices, then passes the model's statistics to the
     * view.
     */
    private fun fetchStats(responderId: String) {
        if (model?.isNewResponder(responderId) != false) return
        view?.showLoadding()
        model?.fetchParticeStat()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.retry(DEFAULT_RETRY_TIMES)
                ?.autoDispose(this, PresenterLifecycle.Event.DETACH)
                ?.subscribeBy(
                        onError = {
                            Timber.i("fetchStats:${it.message}")
                            view?.fetchParticeStatForResult(false)
                        },
                        onComplete = {
                            Timber.i("fetchStats success!!data=${model!!.particeStat}")
                            view?.fetchParticeStatForResult(true, model!!.particeStat)
                        }
                )
    }

    /**
     * Stores the new result only when no result exists yet or when its overall score is strictly
     * higher, so an old 70 survives a new 65 or 70. A null result is ignored.
     */
    private fun judgeUserScoreHigh(result: JSONObject?) {
        if (result == null) return
        model?.let {
            val examId = it.getExerciseExamId(curQuestion)
            val oldResult = it.getScoreReult(examId)
            if (oldResult == null || ResultUtil.getOverAll(result) > ResultUtil.getOverAll(oldResult)) {
                it.setScoreResult(examId, result)
            }
        }
    }

    /**
     * The view gets the new state, the label to show and the current index.
     */
    private var isSeeWrite: Boolean by Delegates.observable(false) { _, _, new ->
        view?.onChangeSeeWriteState(new, if (new) "查看范文" else "写作要求", curQuestion)
    }

    /**
     * Forwards engine events to the view, tagged with the current question index.
     */
    private val mEngineListener = object : SingSoundEngine.EngineListener {
        override fun onBegin() {
            view?.onSpokenBegin(curQuestion)
        }

        override fun onResult(result: JSONObject?) {
            // Every result counts toward the recording limit before the best-score check runs.
            voiceCount++
            judgeUserScoreHigh(result)
            view?.onSpokenForResult(curQuestion, result)
        }

        override fun onEnd(code: Int, msg: String?) {
            // Ends caused by a state change are ignored entirely, including the reset of
            // isVoiceStart.
            if (code == SPOKEN_END_CHANG_STATE) return
            try {
                isVoiceStart = false
                // Initialization failure and the two network codes report a failed start; any
                // other code lets the view change spoken state.
                if (code == 60001) {
                    view?.startClickForResult(false, "初始引擎失败", curQuestion)
                } else if (code == NET_ERROR_CODE1 || code == NET_ERROR_CODE2) {
                    view?.startClickForResult(false, "停止录音，评测失败，网络异常", curQuestion)
                } else if (code != SPOKEN_END_CHANG_STATE) {
                    // The flag is computed from the current index and the list size; for example,
                    // a list with a single question always gives true.
                    view?.changeSpokenState(curQuestion, (curQuestion + 1) > (model?.livePractices?.size
                            ?: 0) || (model?.livePractices?.size ?: 0) == 1)
                }
            } catch (e: Exception) {
                Timber.e("Exception: $e")
            }
        }

        // This callback and the ones below only write log output.
        override fun onUpdateVolume(volume: Int) {
            Timber.i("LiveNewExercisePresenter:音量:$volume")
        }

        override fun onFrontVadTimeOut() {
            Timber.v("LiveNewExercisePresenter:---onFrontVadTimeOut---")
        }

        override fun onBackVadTimeOut() {
            Timber.v("LiveNewExercisePresenter:---onBackVadTimeOut---")
        }

        override fun onReady() {
            Timber.v("LiveNewExercisePresenter:---onReady---")
        }

        override fun onPlayCompleted() {
            Timber.v("LiveNewExercisePresenter:---onPlayCompleted---")
        }
    }

    /**
     * Recording starts only when the engine's init status is 2. Otherwise initialization is
     * triggered again and a failure is reported, so the user must tap again.
     */
    override fun startSpokenClick(words: String) {
        if (EducationApplication.singSoundEngine.getInitStatus() == 2) {
            if (voiceCount > 5) {
                view?.startClickForResult(false, "您已经超过了次数限制！", curQuestion)
                return
            }
            // Any playback is stopped before a new recording begins.
            EducationApplication.singSoundEngine.stopPlayBack()
            view?.startClickForResult(true, "成功", curQuestion)
            // Chinese questions with isSpoken 2 use word mode and other Chinese questions use
            // sentence mode; English records the words directly.
            val question = if (model?.subject == FLAG_SUBJECT_CHN) {
                // 语文
                model?.livePractices?.get(curQuestion)
            } else null
            when (model?.subject) {
                FLAG_SUBJECT_CHN -> {
                    if (question?.isSpoken == 2) {
                        EducationApplication.singSoundEngine.startRecordChinese(words, SPOKEN_TEST_TYPE_WORD)
                    } else {
                        EducationApplication.singSoundEngine.startRecordChinese(words, SPOKEN_TEST_TYPE_SENTENCE)
                    }
                }
                FLAG_SUBJECT_ENG -> EducationApplication.singSoundEngine.startRecord(words)
                else -> {
                    // Other subjects report failure with index -1 and return before isVoiceStart
                    // is set.
                    view?.startClickForResult(false, "该学科暂时没有开设口语评测题型", -1)
                    return
                }
            }
            isVoiceStart = true
        } else {
            EducationApplication.singSoundEngine.initEngineNative(context.applicationContext)
            view?.startClickForResult(false, "驱动使用失败，请重试！", curQuestion)
        }
    }

    companion object {
        private const val TAG = "LiveNewExercisePresenter"
        /**
         * Engine end codes that onEnd reports as network failures.
         */
        private const val NET_ERROR_CODE1 = 0x4001 // 网络异常错误码
        private const val NET_ERROR_CODE2 = 0x4002 // 网络异常错误码
        private const val SPOKEN_END_CHANG_STATE = 70015 // 状态改变导致录音结束，不做处理
        private const val SPOKEN_TEST_TYPE_WORD = 0 // 字词
        private const val SPOKEN_TEST_TYPE_SENTENCE = 1 // 句子
        private const val FLAG_SUBJECT_CHN = 1
        private const val FLAG_SUBJECT_ENG = 3
    }
}
