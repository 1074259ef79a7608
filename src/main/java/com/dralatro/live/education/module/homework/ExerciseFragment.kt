/*
 * Loads a course's homework questions and shows them one per page in a pager, either taking
 * answers or showing stored answers with analysis, depending on the fragment's tag.
 * requestQuestions feeds showQuestions, which builds the adapter, reports progress and mode to the
 * host through mListener, and selects page 0 by hand. onPageSelected then tracks the current
 * position, the seconds spent on each page in mElapsed, and the spoken state of each page. For
 * spoken homework, startRecord drives the shared speech engine, and the best scored result per
 * page is kept in mBestResults. submit turns every page into an Answers entry through buildAnswer
 * and uploads the list together with the total seconds.
 */
package com.dralatro.live.education.module.homework

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle

import cn.dorvemex.exerciseanalysis.bean.AnswerBean
import cn.dorvemex.exerciseanalysis.bean.SpokenResultBean
import cn.dorvemex.exerciseanalysis.bean.Words
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion

import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.adapter.HomeworkPagerAdapter
import com.dralatro.live.education.adapter.OnPageControlListener
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.fragment.BaseHomeworkFragment
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.util.QuestionUtils
import com.dralatro.live.education.util.gson
import com.dralatro.live.education.widget.CanNoScrollViewPager
import com.dralatro.live.education.widget.LiveAlertDialog
import com.dralatro.live.education.widget.MyViewPager
import com.dralatro.live.education.widget.OpenRadioPremissionDialog
import com.dralatro.utils.ResultUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.toast
import org.json.JSONObject

/**
 * Homework questions, one page each. Opened from the ready page it takes answers and submits them;
 * opened from the submitted page (its tag names that page) it shows the answers with analysis.
 */
class ExerciseFragment : BaseHomeworkFragment(), MyViewPager.OnPageChangeListener {

    /**
     * Created in onViewCreated and set to null in onDestroyView, so results posted after the view
     * is gone are dropped.
     */
    var handler: Handler? = null
    /**
     * Index of the selected page. It is only changed in onPageSelected and is the key into
     * mBestResults, mElapsed and the adapter's decoders.
     */
    var position = 0
    var mQuestions: List<EBagQuestion>? = null
    var mPagerAdapter: HomeworkPagerAdapter? = null
    /**
     * True from a successful startRecord until stopRecord cancels the recording. While it is true,
     * the spoken page's next button does nothing.
     */
    var isVoiceStart = false
    /**
     * Reset to 0 on every page selection; startRecord refuses to record once this is above 5.
     */
    var voiceCount = 0

    /**
     * Recomputed from the tag on every read. True means review mode: no speech engine, no submit,
     * and stored scores are shown instead.
     */
    private val isParse: Boolean
        get() = tag?.contains(HomeworkSubmittedFragment::class.java.simpleName) == true
    /**
     * Taken from the first question alone, so the whole set is handled as spoken or as not spoken.
     */
    private var isSpoken = false
    private var mAnswers: List<AnswerBean>? = null
    /**
     * Best engine result per page index. A page with an entry counts as answered in onSubmit and
     * is sent with its scores by buildAnswer.
     */
    private val mBestResults = HashMap<Int, JSONObject>()
    /**
     * Seconds per page. It stays empty until showQuestions sizes it to the question count, so
     * countElapsed adds nothing before the questions load.
     */
    private var mElapsed = IntArray(0)
    /**
     * elapsedRealtime in ms at which timing of the current page began. It is 0 until the first
     * onResume, and countElapsed treats 0 as not started.
     */
    private var mPageStart = 0L
    private var mAlertDialog: LiveAlertDialog? = null
    private var mPermissionDialog: OpenRadioPremissionDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_homework_exercise, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the main looper so that results arriving on another thread can be applied to
        // the views.
        handler = Handler(Looper.getMainLooper())
        view.findViewById<Button>(R.id.retry_btn).setOnClickListener { submit() }
        // Added before the questions arrive; onPageSelected returns early while mQuestions is
        // still null.
        view.findViewById<CanNoScrollViewPager>(R.id.my_homework_adapter).addOnPageChangeListener(this)
        requestQuestions()
    }

    override fun onResume() {
        super.onResume()
        // Set again on each resume so that this fragment receives engine events while it is in
        // front. Timing restarts here, so time spent paused is not counted.
        EducationApplication.singSoundEngine.setEngineListener(FragmentEngineListener(this))
        mPageStart = SystemClock.elapsedRealtime()
    }

    override fun onPause() {
        super.onPause()
        // The current page's seconds are closed off first, then dialogs are dismissed, any
        // recording is cancelled and playback is paused.
        countElapsed()
        mAlertDialog?.dismiss()
        mPermissionDialog?.dismiss()
        stopRecord()
        mPagerAdapter?.getDecoder(position)?.pausePlay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the current page's decoder is released. Pending posts are removed so that no score
        // is applied to a view that no longer exists.
        mPagerAdapter?.getDecoder(position)?.onDestory()
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    @SuppressLint("CheckResult")
    private fun requestQuestions() {
        // The host gets LOADING on subscribe and LOAD_DONE_FAIL on a bad code, an empty list or an
        // error. The subscription ends at ON_DESTROY, and an absent host gives an empty course id.
        QuestionApis.request.requestHomeworkQuestions(mListener?.courseId ?: "")
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { mListener?.onFragmentInteraction(TAG, HomeworkActivity.LOADING) }
            .autoDispose(this, Lifecycle.Event.ON_DESTROY)
            .subscribe({
                // The emptiness check is made on the list returned by
                // QuestionUtils.dealWithQuestion, not on the raw response.
                val questions = QuestionUtils.dealWithQuestion(it.questions)
                if (ApiUtils.success(it.response_code) && questions.isNotEmpty()) {
                    showQuestions(questions, it.answers)
                } else {
                    mListener?.onFragmentInteraction(TAG, HomeworkActivity.LOAD_DONE_FAIL)
                }
            }, {
                it.printStackTrace()
                mListener?.onFragmentInteraction(TAG, HomeworkActivity.LOAD_DONE_FAIL)
            })
    }

    private fun showQuestions(questions: List<EBagQuestion>, answers: List<AnswerBean>?) {
        mQuestions = questions
        mAnswers = answers
        mElapsed = IntArray(questions.size)
        // Only reached with a non-empty list, so questions[0] exists.
        isSpoken = questions[0].isSpoken > 0
        // The speech engine is started before the first recording, as LiveActivity does for the live room.
        if (isSpoken && !isParse) EducationApplication.singSoundEngine.initEngineNative(requireContext().applicationContext)
        // Composition questions have no answer to give; only the writing brief and model essay.
        val isWrite = questions.any { it.type == 203 && it.category == 67 }
        mPagerAdapter = HomeworkPagerAdapter(questions, answers, !isParse, isWrite).apply {
            setOnControlListener(mPageControlListener)
        }
        requireView().findViewById<CanNoScrollViewPager>(R.id.my_homework_adapter).apply {
            // Swiping is off for spoken homework while answering, so pages change only through the
            // next button in onChanged.
            setNoScroll(isSpoken && !isParse)
            adapter = mPagerAdapter
        }
        mListener?.onFragmentInteraction(TAG, HomeworkActivity.LOAD_DONE_SUCC)
        // Only one mode signal is sent, checked in this order: composition, then spoken, then the
        // submit button outside review. Plain review sends nothing more.
        when {
            isWrite -> mListener?.onFragmentInteraction(TAG, HomeworkActivity.SHOW_ARTICAL)
            isSpoken -> mListener?.onFragmentInteraction(TAG, HomeworkActivity.TYPE_SPOKEN)
            !isParse -> mListener?.onFragmentInteraction(TAG, HomeworkActivity.SHOW_SUBMIT)
        }
        // Called directly so that page 0 gets its counter and spoken state. Because position is
        // already 0, no timing is closed and no recording is cancelled.
        onPageSelected(0)
    }

    private val mPageControlListener = object : OnPageControlListener {
        override fun onMusicPause() {}

        override fun onMusicPlay() {}

        override fun onStartClick(words: String) {
            startRecord(words)
        }

        override fun onStopClick() {
            EducationApplication.singSoundEngine.stopRecord()
        }

        override fun onReplayClick() {
            EducationApplication.singSoundEngine.cancelRecord()
            EducationApplication.singSoundEngine.playBack()
        }

        override fun onChanged() {
            // The spoken page's "next" button: the last page submits, the others move on.
            if (isVoiceStart) return
            // With 5 questions, page 3 moves to page 4, while page 4 calls onSubmit, or does
            // nothing in review mode.
            if (position + 1 < (mQuestions?.size ?: 0)) {
                requireView().findViewById<CanNoScrollViewPager>(R.id.my_homework_adapter).currentItem = position + 1
            } else if (!isParse) {
                onSubmit()
            }
        }
    }

    private fun startRecord(words: String) {
        val context = context ?: return
        // Both storage writing and audio recording must be granted. Otherwise the page is reset to
        // state 0 and a fresh permission dialog replaces any earlier one.
        val granted = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        val decoder = mPagerAdapter?.getDecoder(position)
        if (!granted) {
            decoder?.setOnSpokenStateChanged(0)
            mPermissionDialog?.dismiss()
            mPermissionDialog = OpenRadioPremissionDialog.Builder(context).run {
                onPositive = StartClickAppInfoAction(this)
                show()
            }
            return
        }
        val engine = EducationApplication.singSoundEngine
        // Any init status other than 2 starts the engine's initialization again and drops this
        // attempt with a toast, so the user must tap again.
        if (engine.getInitStatus() != 2) {
            engine.initEngineNative(context.applicationContext)
            decoder?.setOnSpokenStateChanged(0)
            context.toast("驱动使用失败，请重试！")
            return
        }
        if (voiceCount > 5) {
            decoder?.setOnSpokenStateChanged(0)
            context.toast("您已经超过了次数限制！")
            return
        }
        val question = mQuestions?.get(position)
        // Subject 1 records through startRecordChinese, with mode 0 when the question's isSpoken
        // is 2 and 1 otherwise. Subject 3 records through startRecord. Any other subject resets
        // the page to state 0 and returns before isVoiceStart is set.
        when (question?.subject) {
            1 -> engine.startRecordChinese(words, if (question.isSpoken == 2) 0 else 1)
            3 -> engine.startRecord(words)
            else -> {
                decoder?.setOnSpokenStateChanged(0)
                context.toast("该学科暂时没有开设口语评测题型")
                return
            }
        }
        // Reached only after a recording began: playback is stopped and the page moves to state 3.
        engine.stopPlayBack()
        decoder?.setOnSpokenStateChanged(3)
        isVoiceStart = true
    }

    /**
     * Cancels rather than stops, so an unfinished recording is discarded. It does nothing unless
     * startRecord succeeded.
     */
    private fun stopRecord() {
        if (isVoiceStart) {
            EducationApplication.singSoundEngine.cancelRecord()
            isVoiceStart = false
        }
    }

    /**
     * Keeps the best-scoring result of the current page; an equal score does not replace it.
     */
    fun judgeHighScore(result: JSONObject?) {
        if (result == null) return
        // Example: a stored overall of 70 with a new 70 keeps the old result, while a new 75
        // replaces it.
        val old = mBestResults[position]
        if (old == null || ResultUtil.getOverAll(result) > ResultUtil.getOverAll(old)) {
            mBestResults[position] = result
        }
    }

    /**
     * Called on the engine's thread; the score is shown on the current page through the handler.
     */
    fun dealWithSpokenResult(result: JSONObject?) {
        // The page is captured before posting, so the score lands on the page that recorded it
        // even if the user has moved on by the time the post runs.
        val index = position
        handler?.post {
            // Error id 0 is success. The word detail is parsed only when it is a non-empty string,
            // and the failure toast is skipped while the fragment is paused.
            if (ResultUtil.getErrId(result) == 0) {
                val detail = ResultUtil.getWordsDetailForString(result)
                val words: ArrayList<Words> = if (detail.isNotEmpty()) {
                    gson.fromJson(detail, ArrayWordsTypeToken().type)
                } else {
                    arrayListOf()
                }
                val overAll = ResultUtil.getOverAll(result)
                val bean = SpokenResultBean(overAll, ResultUtil.getIntegrity(result),
                    ResultUtil.getPron(result), ResultUtil.getFluency(result), words)
                // false here marks a live result; onPageSelected passes true when showing stored
                // review scores.
                mPagerAdapter?.getDecoder(index)?.setUserSpokenSocre(gson.toJson(bean), words, false, overAll)
            } else if (!isPaused) {
                context?.toast("评测失败，请稍后重试")
            }
        }
    }

    /**
     * Asks before sending the answers; the confirmation names unanswered questions.
     */
    fun onSubmit() {
        val questions = mQuestions ?: return
        if (isParse) return
        // A page counts as answered when its decoder reports a reply, when it has no decoder (null
        // != false), or when it holds a best spoken result. This only picks the wording of the
        // confirmation.
        val done = questions.indices.all { mPagerAdapter?.getDecoder(it)?.isHaveReply != false || mBestResults.containsKey(it) }
        mAlertDialog?.dismiss()
        mAlertDialog = LiveAlertDialog.Builder(requireContext()).run {
            message = if (done) "确定要提交作业吗？" else "还有题目未作答，确定要提交吗？"
            positiveText = getString(R.string.confirm)
            // Only the positive button calls submit; cancelling changes nothing.
            onPositive = { submit() }
            negativeText = getString(R.string.cancel)
            cancelable = true
            show()
        }
    }

    /**
     * Shows the article (true) or the writing brief (false) on the current page.
     */
    fun onWrite(isShow: Boolean) {
        mPagerAdapter?.setisNoAnsShowArtical(isShow, position)
    }

    @SuppressLint("CheckResult")
    private fun submit() {
        val questions = mQuestions ?: return
        stopRecord()
        mPagerAdapter?.getDecoder(position)?.pausePlay()
        // Recording is stopped and time is counted before the answers are built, so the current
        // page's last seconds are included in mElapsed.
        countElapsed()
        // The pager is hidden behind a progress view while the upload runs. The retry button in
        // that layout calls submit again.
        requireView().findViewById<ConstraintLayout>(R.id.submit_layout).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.retry_btn).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.replay_loading).visibility = View.VISIBLE
        requireView().findViewById<CanNoScrollViewPager>(R.id.my_homework_adapter).visibility = View.INVISIBLE
        val answers = ArrayList<Answers>()
        questions.forEachIndexed { i, question ->
            answers.add(buildAnswer(i, question))
        }
        // The answers are serialized once on the main thread. The upload sends the course id, the
        // sum of all page seconds and that JSON, and its outcome goes to the consumers that hold
        // this fragment.
        Observable.create(AnswerListSource<String>(gson.toJson(answers)))
            .flatMap { QuestionApis.request.putHomeworkAnswer(mListener?.courseId ?: "", mElapsed.sum(), it) }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this, Lifecycle.Event.ON_DESTROY)
            .subscribe(AnswersResponseConsumer<AnswersBean>(this), AnswersErrorConsumer<Throwable>(this))
    }

    private fun buildAnswer(index: Int, question: EBagQuestion): Answers {
        // myRelationData's resource id is preferred, then the question's own, then "".
        val id = question.myRelationData?.exam_resource_id ?: question.exam_resource_id ?: ""
        val decoder = mPagerAdapter?.getDecoder(index)
        // Placeholders ("", ",", "-1", anything printed as "null") count as no answer; a fill-blank
        // answer "a,,c" is sent as one item per blank.
        val raw = decoder?.userAnswer?.answers?.joinToString(",").orEmpty()
        // The type is read from myRelationData when it is present. For types other than 201 the
        // joined text is one item, so "A,B" is sent as ["A,B"]. "-1," also counts as empty because
        // commas are trimmed first.
        val given = when {
            raw.replace(",", "").isBlank() || raw.trim(',') == "-1" || raw.contains("null") -> arrayListOf()
            (question.myRelationData ?: question).type == 201 -> ArrayList(raw.split(","))
            else -> arrayListOf(raw)
        }
        val result = mBestResults[index]
        // Spoken pages always use the spoken branch, even when the decoder holds text. A scored
        // page sends status 1, its four scores, and one entry per word, named by word, then charX,
        // then chn_char.
        if (isSpoken) {
            // An unscored spoken page is sent as unanswered with zero scores.
            if (result == null) return Answers(id, given, mElapsed[index], -1, 0, 0, 0, 0, 0, arrayListOf())
            val detail = ResultUtil.getWordsDetailForString(result)
            val words: List<Words> = if (detail.isNotEmpty()) gson.fromJson(detail, WordsTypeToken().type) else emptyList()
            return Answers(id, given, mElapsed[index], 1,
                ResultUtil.getIntegrity(result), ResultUtil.getPron(result), ResultUtil.getFluency(result),
                ResultUtil.getOverAll(result), 0,
                ArrayList(words.map { wordScore(it.word ?: it.charX ?: it.chn_char ?: "", it.score) }))
        }
        // -1 when nothing is given, 1 only when the decoder has a right answer and the user
        // matched it, otherwise 0, which includes questions without a right answer.
        val status = when {
            given.isEmpty() -> -1
            decoder?.isHaveRightAnswer == true && decoder.isUserRight -> 1
            else -> 0
        }
        return Answers(id, given, mElapsed[index], status, 0, 0, 0, 0, 0, arrayListOf())
    }

    /**
     * Adds the time since the current page was shown to that page's elapsed seconds.
     */
    private fun countElapsed() {
        val now = SystemClock.elapsedRealtime()
        // Example: start at 10,000 ms and now at 13,700 ms adds 3 seconds. The remaining 700 ms is
        // lost because mPageStart moves to now.
        if (position < mElapsed.size && mPageStart > 0) {
            mElapsed[position] += ((now - mPageStart) / 1000).toInt()
        }
        mPageStart = now
    }

    override fun onPageSelected(position: Int) {
        val questions = mQuestions ?: return
        // On a real change the old page's time is closed, its recording cancelled and its playback
        // paused, all before position moves, because they act on this.position.
        if (position != this.position) {
            countElapsed()
            stopRecord()
            mPagerAdapter?.getDecoder(this.position)?.pausePlay()
        }
        this.position = position
        voiceCount = 0
        view?.findViewById<TextView>(R.id.tv_exercise_index)?.text = "${position + 1} / ${questions.size}"
        val decoder = mPagerAdapter?.getDecoder(position) ?: return
        // In spoken review, the last stored answer with the page's resource id is shown. While
        // answering, the last page gets state 2 and every other page gets state 0.
        if (isSpoken && isParse) {
            val id = questions[position].myRelationData?.exam_resource_id ?: questions[position].exam_resource_id
            mAnswers?.lastOrNull { it.exam_resource_id == id }?.let {
                decoder.setUserSpokenSocre(gson.toJson(it), ArrayList(it.word_scores.orEmpty()), true, it.total_score)
            }
        } else if (isSpoken) {
            decoder.setOnSpokenStateChanged(if (position + 1 < questions.size) 0 else 2)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
