/*
 * Runs one live-class exercise screen: it loads questions, pages through them, records spoken
 * answers, submits, then shows per-question analysis and class or group rankings. The fragment is
 * the view side of LiveNewExercisePresenter: button clicks and page changes go to the presenter,
 * and the presenter calls back through the INewLiveExerciseView overrides. Those callbacks switch
 * between mutually exclusive panels (loading, questions, submitting, analysis, statistics, error).
 * onAttach must build the model and presenter before onViewCreated attaches them and replays the
 * stored state. Recording and decoder updates go through the shared handler, and the shared sound
 * engine is stopped whenever the screen leaves answering.
 */
package com.dralatro.live.education.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import cn.dorvemex.exerciseanalysis.bean.AnswerBean
import cn.dorvemex.exerciseanalysis.bean.SpokenResultBean
import cn.dorvemex.exerciseanalysis.bean.Words
import cn.dorvemex.exerciseanalysis.decode.Decoder
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion
import com.google.gson.reflect.TypeToken
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.activity.LiveActivity
import com.dralatro.live.education.adapter.HomeworkPagerAdapter
import com.dralatro.live.education.adapter.LiveAnalyAdapter
import com.dralatro.live.education.adapter.LiveClassStatAdapter
import com.dralatro.live.education.adapter.LiveGroupStatAdapter
import com.dralatro.live.education.adapter.LiveRank10StatAdapter
import com.dralatro.live.education.adapter.OnPageControlListener
import com.dralatro.live.education.data.LiveResponderRankStat
import com.dralatro.live.education.feature.ExerciseSatus
import com.dralatro.live.education.feature.INewLiveExerciseView
import com.dralatro.live.education.model.LiveNewExerciseModel
import com.dralatro.live.education.presenter.LiveNewExercisePresenter
import com.dralatro.live.education.util.gson
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.widget.CanNoScrollViewPager
import com.dralatro.live.education.widget.LiveAlertDialog
import com.dralatro.live.education.widget.MyViewPager
import com.dralatro.live.education.widget.OpenRadioPremissionDialog
import com.dralatro.utils.ResultUtil
import kotlinx.android.synthetic.main.fragment_live_new_exercise1.*
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.toast
import org.json.JSONObject
import timber.log.Timber

/**
 * Acts as the exercise view for the presenter and as the page listener of whichever question pager
 * is active, so swipes are reported back as question changes.
 */
class NewLiveExerciseFragment : BaseFragment(), AnkoLogger, INewLiveExerciseView, MyViewPager.OnPageChangeListener {

    /**
     * Permission prompt built on the first refusal and shown again on later refusals instead of
     * being rebuilt.
     */
    private var dialog : OpenRadioPremissionDialog? = null

    /**
     * Set from the last statistics payload (type 101) and used only to choose the column label
     * when the top-ten ranking is opened.
     */
    private var isSpoken :Boolean = false

    /**
     * Holds at most one alert; every caller dismisses the previous one before storing a new one.
     */
    private var mAlertDialog: LiveAlertDialog? = null

    /**
     * Rebuilt each time questions are shown; every per-question decoder lookup goes through it, so
     * it is null until the first question list arrives.
     */
    private var mExercisePager: HomeworkPagerAdapter? = null

    private var mModel: LiveNewExerciseModel? = null

    private var mPresenter: LiveNewExercisePresenter? = null

    /**
     * Read lazily from the arguments on first use; `arguments!!` throws if the fragment was
     * created without the factory methods, and a missing key yields "".
     */
    val courseId: String by lazy { arguments!!.getString(ARG_COURSE_ID,"") }

    /**
     * Empty when built by newInstance and non-empty when built by newOnceInstance; onSubmited uses
     * a non-empty value to refuse submission.
     */
    private val responderID by lazy { arguments!!.getString(ARG_RESPONDER_ID,"") }

    // shows the earned score in the live activity unless this fragment is paused
    private var handler : Handler = Handler(Handler.Callback {
        // Only HANDLE_MSG_ADD_SCORE is handled; any other message is ignored but still reported as
        // consumed.
        when(it.what) {
            HANDLE_MSG_ADD_SCORE -> {
                // A score of zero or less shows nothing, so a statistics payload with no earned
                // points leaves the live activity untouched.
                if(it.arg1 > 0 && !isPaused){
                    (activity as? LiveActivity)?.showAddScore(it.arg1,it.arg2)
                    (activity as? LiveActivity)?.addScoreInLive(it.arg1,it.arg1)
                }
            }
            else ->{

            }
        }
        // Returning true tells Handler the message was consumed, so no handleMessage fallback
        // runs.
        true
    })

    companion object {

        // Message id for the earned-score message; onExerciseStatisticAnswerChanged removes
        // pending ones first so only the latest score is delivered.
        private var HANDLE_MSG_ADD_SCORE = 0x1011

        // Compared with the use_group field of the statistics payload to choose the group ranking
        // over the class ranking.
        private var FLAG_USE_GROUP = 1

        // Argument keys are prefixed with the class name so they cannot clash with other keys in
        // the same Bundle.
        private val ARG_COURSE_ID = NewLiveExerciseFragment::class.java.name + ".args.COURSE_ID"
        private val ARG_RESPONDER_ID = NewLiveExerciseFragment::class.java.name + ".args.RESPONDER_ID"
        // Creates the normal live instance; no responder id is stored, so responderID resolves to
        // "" and submission is allowed.
        fun newInstance(courseId: String): NewLiveExerciseFragment {
            val fragment = NewLiveExerciseFragment()
            val args = Bundle()
            args.putString(ARG_COURSE_ID, courseId)
            fragment.arguments = args
            return fragment
        }

        // Creates an instance bound to one responder; the stored id is passed to the presenter and
        // also disables submission.
        fun newOnceInstance(responderID: String,courseId: String): NewLiveExerciseFragment{
            val fragment = NewLiveExerciseFragment()
            val args = Bundle()
            args.putString(ARG_RESPONDER_ID, responderID)
            args.putString(ARG_COURSE_ID, courseId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Index 0 and index 1 are the two permissions dealwithWords requires before any recording
     * starts.
     */
    private val premiss = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO)

    /**
     * The last state and responder id the presenter reported; kept so onViewCreated can replay
     * them if they arrived before the view existed.
     */
    private var state: ExerciseSatus = ExerciseSatus.PARTICE
    private var reponderId: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_live_new_exercise1, container, false)

    /**
     * The model and presenter are built here rather than in onViewCreated so they exist before
     * attach is called; both read courseId, which reads the arguments.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mModel = LiveNewExerciseModel(this.context!!,courseId)
        mPresenter = LiveNewExercisePresenter(this.context!!,courseId,responderID)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every button handler ignores taps while the fragment is not visible, so hidden or
        // detaching screens cannot drive the presenter.
        btn_next_question.setOnClickListener {
            if (!isVisible){
                return@setOnClickListener
            }
            mPresenter?.nextQuestion()
        }

        btn_fetch_exercise_retry.setOnClickListener {
            if (!isVisible){
                return@setOnClickListener
            }
        }

        btn_analysis_last_question.setOnClickListener {
            if (!isVisible){
                return@setOnClickListener
            }
            mPresenter?.lastQuestion()
        }

        btn_analysis_next_question.setOnClickListener {
            if (!isVisible){
                return@setOnClickListener
            }
            mPresenter?.nextQuestion()
        }

        btn_last_question.setOnClickListener {
            if (!isVisible){
                return@setOnClickListener
            }
            mPresenter?.lastQuestion()
        }

        // Retry calls the presenter directly and skips the confirmation dialog, since the user
        // already confirmed the first submission.
        btn_submit_retry.setOnClickListener {
            if (!isVisible){
                return@setOnClickListener
            }
            mPresenter?.onSubmit()
        }

        // The first submission goes through onSubmited, which asks for confirmation and may refuse
        // in responder mode.
        btn_submit.setOnClickListener {
            if (!isVisible){
                return@setOnClickListener
            }
            onSubmited()
        }

        btn_see_write.setOnClickListener {
            if (!isVisible){
                return@setOnClickListener
            }
            mPresenter?.onSeeWrite()
        }

        // The solution button and the return button toggle between the analysis panel and the
        // question list; nothing else is reloaded.
        view_partice_solution_btn.setOnClickListener {
            cl_exercise_analysis.visibility = View.VISIBLE
            view_partice_content.visibility = View.GONE
        }

        btn_return_answer.setOnClickListener{
            cl_exercise_analysis.visibility = View.GONE
            view_partice_content.visibility = View.VISIBLE
        }

        // Swaps the class or group ranking for the top-ten ranking; the column label depends on
        // isSpoken from the latest statistics.
        view_show_class_rank10.setOnClickListener {
            view_classorgroup_title.visibility = View.GONE
            view_class_content.visibility = View.GONE
            group_list_layout.visibility = View.GONE
            if(isSpoken){
                correct_rate_or_avg.text = "平均分"
            } else{
                correct_rate_or_avg.text = "正确率"
            }
            view_classorgroup_rank10_title.visibility = View.VISIBLE
            view_classorgroup_rank10_content.visibility = View.VISIBLE
        }

        // Restores whichever ranking the latest statistics selected, using isGroup, and hides the
        // top-ten views.
        view_show_classorgroup.setOnClickListener{
            if(isGroup){
                view_classorgroup_title.visibility = View.VISIBLE
                group_list_layout.visibility = View.VISIBLE
                view_class_content.visibility = View.GONE
                view_classorgroup_rank10_title.visibility = View.GONE
                view_classorgroup_rank10_content.visibility = View.GONE
            } else{
                view_class_content.visibility = View.VISIBLE
                view_classorgroup_title.visibility = View.VISIBLE
                group_list_layout.visibility = View.GONE
                view_classorgroup_rank10_title.visibility = View.GONE
                view_classorgroup_rank10_content.visibility = View.GONE
            }
        }

        // First access to each lazy adapter happens here, so the context they need is available.
        group_list_recyer.adapter = liveGroupStatAdapter
        group_list_recyer.layoutManager = LinearLayoutManager(group_list_recyer.context)

        group_class_recyer.adapter = liveClassStatAdapter
        group_class_recyer.layoutManager = LinearLayoutManager(group_class_recyer.context)

        view_classorgroup_rank10_recyer.adapter = liveRank10StatAdapter
        view_classorgroup_rank10_recyer.layoutManager = LinearLayoutManager(view_classorgroup_rank10_recyer.context)

        view_partice_questions.adapter = liveAnalyAdapter
        // The per-question result strip scrolls horizontally.
        view_partice_questions.layoutManager = LinearLayoutManager(view_partice_questions.context, LinearLayout.HORIZONTAL, false)

        // The presenter is attached only after the lists are wired, then the stored state is
        // replayed so data requested before the view existed is fetched now.
        mPresenter?.attach(this, mModel)
        this.onExerciseStateChanged(this.state, this.reponderId)
    }

    /**
     * Handles a spoken-answer evaluation for the question at index; an error id of 0 counts as
     * success, and anything else shows a retry toast.
     */
    override fun onSpokenForResult(index: Int, result: JSONObject?) {
        if (!isVisible){
            return
        }
        // The work is posted to the handler, so views and the decoder are only touched on the
        // handler's looper.
        handler.post(Runnable {
            if (ResultUtil.getErrId(result) == 0) {
                var listString = ResultUtil.getWordsDetailForString(result)
                Timber.d("listString: $listString")
                // An empty word-detail string becomes an empty list instead of being passed to
                // Gson.
                var paList = if ("" != listString){
                    gson.fromJson<ArrayList<Words>>(listString, object : TypeToken<ArrayList<Words>>() {}.type)
                }else{
                    arrayListOf<Words>()
                }
                var overAll = ResultUtil.getOverAll(result)
                var spokenResult = SpokenResultBean(overAll,ResultUtil.getIntegrity(result)
                        ,ResultUtil.getPron(result),ResultUtil.getFluency(result),paList)
                // The full result is handed to that page's decoder both as JSON and as the parsed
                // word list, with the overall score; the score widget then shows the same four
                // values.
                mExercisePager?.getDecoder(index)?.setUserSpokenSocre(gson.toJson(spokenResult),paList,false,overAll)
                spoken_Score.setDatas(ResultUtil.getIntegrity(result),ResultUtil.getPron(result)
                        ,ResultUtil.getFluency(result),overAll)
            } else {
                context?.toast("评测失败，请稍后重试")
            }
        })
    }

    /**
     * Shows a message whose confirm button moves on to the next question; it replaces any alert
     * already shown.
     */
    override fun showSpokenMessage(msg: String) {
        mAlertDialog?.dismiss()
        mAlertDialog = LiveAlertDialog.Builder(this.context!!).run {
            this.message = msg
            this.onPositive = { mPresenter?.nextQuestion() }
            this.cancelable = true
            this.hideSystemUI = true
            show()
        }
    }

    /**
     * Marks the page's decoder as recording once the presenter reports that recording started.
     */
    override fun onSpokenBegin(index: Int) {
        handler.post(Runnable {
            mExercisePager?.getDecoder(index)?.setOnSpokenStateChanged(1)
        })
    }

    override fun onChangeSeeWriteState(isSeeWrite:Boolean,title: String,index: Int) {
        btn_see_write.text = title
        mExercisePager?.setisNoAnsShowArtical(isSeeWrite,index)
    }

    /**
     * Null isWrite or isSpoken flags count as false, and the question list is shown with an empty
     * answer list.
     */
    override fun onFetchParticesForRusult(isSuccess: Boolean, partices: List<EBagQuestion>?,isSpoken:Boolean?,isWrite:Boolean?) {
        if(isSuccess){
            showDoPartices(partices,arrayListOf(),isWrite?:false,isSpoken?:false)
        } else{
            showNetError()
        }
    }

    /**
     * Moves the visible pager to index and adjusts the controls for spoken or normal questions.
     */
    override fun onExerciseDataSetChanged(
            question: EBagQuestion,
            order: Int,
            index: Int,
            userAnswer: AnswerBean?,
            title: SpannableString,
            hasLast: Boolean,
            hasNext: Boolean,
            isSpoken:Boolean,
            submited:Boolean,
            isChinese:Boolean) {
        Timber.d("onExerciseDataSetChanged:order=$order,title=$title,submited=$submited,spokenState=$isSpoken")
        // The synthetic view is null once the view is destroyed, so late presenter callbacks stop
        // here.
        if (this.ecl_live_viewpager == null) {
            return
        }
        // An order of -1 skips this step; otherwise the decoder at order is stopped for role 1 /
        // category 59 questions and only paused for others.
        if (order != -1) {
            if(question.role == 1 && question.category == 59){
                getDecode(order)?.onStop()
            } else{
                getDecode(order)?.pausePlay()
            }
        }
        // Submitted exercises live in the analysis pager, so the same index may address a
        // different pager depending on submited.
        getViewPager(submited).currentItem = index
        analys_spoken_Score.visibility = View.GONE
        tv_exercise_index.text = title
        // Spoken questions hide all navigation, reset the score widget to zeros, lock swiping, and
        // set the decoder state from hasNext.
        if (isSpoken) {
            if(submited){
                tv_analysis.visibility = View.GONE
                analys_spoken_Score.visibility = View.VISIBLE
            }
            tv_exercise_title.visibility = View.INVISIBLE
            btn_see_write.visibility = View.GONE
            btn_submit.visibility = View.GONE
            bottom_view.visibility = View.GONE
            btn_last_question.visibility = View.GONE
            btn_next_question.visibility = View.GONE
            spoken_Score.visibility = View.VISIBLE
            spoken_Score.setDatas(0,0,0,0)
            mExercisePager?.getDecoder(index)?.setOnSpokenStateChanged(if (hasNext) 0 else 2)
            this.getViewPager(submited).setNoScroll(true)
        } else {
            this.getViewPager(submited).setNoScroll(false)
            spoken_Score.visibility = View.INVISIBLE
            bottom_view.visibility = View.VISIBLE
            tv_exercise_title.visibility = View.VISIBLE
            btn_see_write.visibility = View.GONE
            btn_submit.visibility = View.VISIBLE
            bottom_view.visibility = View.VISIBLE
            tv_exercise_index.visibility = View.VISIBLE
            btn_last_question.visibility = View.VISIBLE
            btn_next_question.visibility = View.VISIBLE
            btn_last_question.visibility = if (hasLast) View.VISIBLE else View.INVISIBLE
            btn_next_question.visibility = if (hasNext) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Leaving the screen closes both dialogs, stops any recording on the shared engine, and asks
     * the presenter to pause decoding for the current responder.
     */
    override fun onPause() {
        super.onPause()
        dialog?.dismiss()
        mAlertDialog?.dismiss()
        stopAndResetView()
        mPresenter?.pauseDecode(reponderId)
    }

    override fun getDecode(index: Int): Decoder? {
        return mExercisePager?.getDecoder(index)
    }
    /**
     * True selects the analysis pager and false the answering pager; both must be passed the same
     * flag across calls for one question list.
     */
    private fun getViewPager(isSubmit: Boolean): CanNoScrollViewPager{
        if (isSubmit) return ecl_live_viewpager_analysis
        return ecl_live_viewpager
    }

    @SuppressLint("SetTextI18n")
    override fun onFetchParticesForRusult(answer: ArrayList<AnswerBean>?, isSpoken: Boolean,use_time:String?,order : Int?) {
        Timber.d("onFetchParticesForRusult: answer")
        if(this.get_pratice_error == null){
            return
        }
        get_pratice_error.visibility = View.GONE
        cl_exercise_partice.visibility = View.GONE
        cl_fetch_exercise.visibility = View.GONE
        view_partice_content.visibility = View.VISIBLE
        cl_exercise_analysis.visibility = View.GONE
        view_live_exercise_stat.visibility = View.GONE
        cl_exercise_submit.visibility = View.GONE
        var correct = 0
        var error = 0
        var none = 0
        var score = 0
        var all = 0
        var correct_statues = 0
        var bad = 0
        var mid = 0
        var good = 0
        var perfect = 0
        // range is tested before correct_status, so an answer with range 1 to 4 never counts as
        // correct, wrong or unanswered; correct_statues counts status 1 regardless of range.
        answer?.forEach {
            if(it.correct_status == 1){
                correct_statues ++
            }
            score += it.total_score
            all ++
            if(it.range == 1){
                perfect ++
            } else if(it.range == 2){
                good ++
            } else if(it.range == 3){
                mid ++
            } else if(it.range == 4){
                bad ++
            } else if(it.correct_status == 1){
                correct ++
            } else if(it.answer =="" && (it.word_scores == null || it.word_scores.size <= 0)){
                none ++
            } else{
                error ++
            }
        }
        if(isSpoken){
            is_partices.visibility = View.GONE
            is_spoken.visibility = View.VISIBLE
            spoken_bad.text = "差 X $bad"
            spoken_perfect.text = "优 X $perfect"
            spoken_mid.text = "中 X $mid"
            spoken_good.text = "良 X $good"
            view_partice_analysis_correct_rate_tip.text = "平均分"
            // Integer average with a zero guard; with the example above, 170/3 shows 56.
            view_partice_analysis_correct_rate.text = (if (all > 0) score/all else 0).toString() + "分"
        } else{
            view_partice_tips_correct.text = "答对 X $correct"
            view_partice_tips_error.text = "答错 X $error"
            view_partice_tips_none.text = "未答 X $none"
            is_partices.visibility = View.VISIBLE
            is_spoken.visibility = View.GONE
            view_partice_analysis_correct_rate_tip.text = "正确率"
            // Percentage rounded down; with the example, 2*100/3 shows 66, and an empty or null
            // list shows 0.
            view_partice_analysis_correct_rate.text = (if (all > 0) correct_statues*100/all else 0).toString() + "%"
        }
        view_partice_analysis_use_time.text = use_time?:""
        // A null order shows position 0.
        view_partice_analysis_finish_index.text = "第" + (order?:0) + "个"
        if (answer != null) {
            // The strip is updated only for a non-null list, so a null answer list keeps the
            // previous items.
            this.liveAnalyAdapter.datas = answer
            this.liveAnalyAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Data is fetched only when mViewCreated is true; otherwise the values are just stored for
     * onViewCreated to replay.
     */
    override fun onExerciseStateChanged(state: ExerciseSatus, responderId: String) {
        if (this.mViewCreated) {
            mPresenter?.fetchStateDatas(state, responderId)
        }
        this.state = state
        this.reponderId = responderId
    }

    /**
     * Releasing decoders and clearing the handler ensures a queued score message or posted update
     * cannot run after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.releaseDecode()
        handler.removeCallbacksAndMessages(null)
    }

    override fun fetchParticeStatForResult(isSuccess: Boolean, datas: LiveResponderRankStat?) {
        // The state becomes STATISTIC even when the request fails, so a later replay fetches
        // statistics again.
        state = ExerciseSatus.STATISTIC
        if(!isSuccess){
            showNetError()
            return
        }
        onExerciseStatisticAnswerChanged(datas)
    }

    /**
     * Defaults to the group layout until the first statistics payload sets it.
     */
    private var isGroup = true

    /**
     * Fills the statistics panel; without a context or payload it returns before touching any
     * view.
     */
    private fun onExerciseStatisticAnswerChanged(it : LiveResponderRankStat?) {
        if (this.context == null || it == null) {
            Timber.i("onExerciseStatisticAnswerChanged:answer still return")
            return
        }
        Timber.i("onExerciseStatisticAnswerChanged-class_leaderboard:" + it.class_leaderboard)
        Timber.i("onExerciseStatisticAnswerChanged-class_leaderboard:" + group_list_layout.visibility)
        showStat()
        // Recording is cancelled because the statistics panel replaces the question pages.
        stopAndResetView()
        liveRank10StatAdapter.datas = it.student_leaderboard
        liveRank10StatAdapter.type = it.type
        liveRank10StatAdapter.notifyDataSetChanged()
        // use_group must equal FLAG_USE_GROUP for the group list; any other value shows the class
        // list.
        isGroup = (it.use_group == FLAG_USE_GROUP)
        isSpoken = it.type == 101
        if(isGroup){
            view_classorgroup_title.visibility = View.VISIBLE
            group_list_layout.visibility = View.VISIBLE
            view_class_content.visibility = View.GONE
            view_classorgroup_rank10_title.visibility = View.GONE
            view_classorgroup_rank10_content.visibility = View.GONE
            liveGroupStatAdapter.datas = it.class_leaderboard
            liveGroupStatAdapter.type = it.type
            liveGroupStatAdapter.notifyDataSetChanged()
        } else{
            view_classorgroup_title.visibility = View.VISIBLE
            view_class_content.visibility = View.VISIBLE
            group_list_layout.visibility = View.GONE
            view_classorgroup_rank10_title.visibility = View.GONE
            view_classorgroup_rank10_content.visibility = View.GONE
            liveClassStatAdapter.datas = it.class_leaderboard
            liveClassStatAdapter.notifyDataSetChanged()
            Timber.i("onExerciseStatisticAnswerChanged:" + group_list_recyer.adapter?.itemCount)
        }
        handler.removeMessages(HANDLE_MSG_ADD_SCORE)
        // arg1 carries add_score and arg2 the range order; the handler drops the message if the
        // score is not positive or the fragment is paused.
        handler.sendMessage(Message().apply { arg1 = it.add_score; arg2 = it.user_answer_statistic.range_order; what = HANDLE_MSG_ADD_SCORE })
    }

    /**
     * Cancels, then stops, the shared recorder, so a recording in progress is discarded rather
     * than evaluated.
     */
    private fun stopAndResetView() {
        EducationApplication.singSoundEngine.cancelRecord()
        EducationApplication.singSoundEngine.stopRecord()
    }

    /**
     * Only failure is handled here, by showing the submit panel with a retry button; success
     * leaves the current panel unchanged.
     */
    override fun isSubmit(isSuccess: Boolean) {
        if(!isSuccess){
            if(this.get_pratice_error == null){
                return
            }
            get_pratice_error.visibility = View.GONE
            cl_exercise_partice.visibility = View.GONE
            cl_fetch_exercise.visibility = View.GONE
            view_partice_content.visibility = View.GONE
            cl_exercise_analysis.visibility = View.GONE
            view_live_exercise_stat.visibility = View.GONE
            cl_exercise_submit.visibility = View.VISIBLE
            tv_submit_content.visibility = View.GONE
            pb_submit.visibility = View.GONE
            btn_submit_retry.visibility = View.VISIBLE
            tv_submit_content.text = "测验提交失败，请重试"
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Swipes are reported to the presenter, which then calls onExerciseDataSetChanged for the new
     * position.
     */
    override fun onPageSelected(position: Int) {
        mPresenter?.locationQuestion(position)
    }

    /**
     * Shows the spinner without the retry button; the null check skips it after the view is gone.
     */
    override fun showLoadding() {
        if (this.cl_fetch_exercise == null) {
            return
        }
        cl_fetch_exercise.visibility = View.VISIBLE
        pb_fetch_exercise.visibility = View.VISIBLE
        btn_fetch_exercise_retry.visibility = View.GONE
    }

    override fun hideLoading() {
        if (this.cl_fetch_exercise != null) {
            this.cl_fetch_exercise.visibility = View.GONE
        }
    }

    /**
     * Shows the fetch panel with its retry button and no spinner; the other panels are hidden.
     */
    private fun showNetError(){
        if(this.get_pratice_error == null){
            return
        }
        cl_exercise_partice.visibility = View.GONE
        cl_fetch_exercise.visibility = View.VISIBLE
        view_partice_content.visibility = View.GONE
        cl_exercise_analysis.visibility = View.GONE
        view_live_exercise_stat.visibility = View.GONE
        cl_exercise_submit.visibility = View.GONE
        pb_fetch_exercise.visibility = View.GONE
        btn_fetch_exercise_retry.visibility = View.VISIBLE
        get_pratice_error.visibility = View.GONE
        return
    }

    /**
     * Shows only the error panel when the presenter reports exercises older than its time limit.
     */
    override fun onFecthParticesBeyond2Hours() {
        if(this.get_pratice_error == null){
            return
        }
        cl_exercise_partice.visibility = View.GONE
        cl_fetch_exercise.visibility = View.GONE
        view_partice_content.visibility = View.GONE
        cl_exercise_analysis.visibility = View.GONE
        view_live_exercise_stat.visibility = View.GONE
        cl_exercise_submit.visibility = View.GONE
        get_pratice_error.visibility = View.VISIBLE
        return
    }

    /**
     * Switches to the question panel; essay questions get the see-write button and no submit
     * button, others get submit.
     */
    fun showDoPartices(partices: List<EBagQuestion>?,answer: ArrayList<AnswerBean>?,isWrite:Boolean,isSpoken:Boolean){
        if(this.get_pratice_error == null){
            return
        }
        cl_exercise_partice.visibility = View.VISIBLE
        cl_fetch_exercise.visibility = View.GONE
        view_partice_content.visibility = View.GONE
        cl_exercise_analysis.visibility = View.GONE
        view_live_exercise_stat.visibility = View.GONE
        cl_exercise_submit.visibility = View.GONE
        get_pratice_error.visibility = View.GONE
        if(isWrite){
            btn_see_write.visibility = View.VISIBLE
            spoken_Score.visibility = View.GONE
            btn_submit.visibility = View.GONE
            tv_exercise_title.text = "作文题"
            bottom_view.visibility = View.GONE
        } else{
            btn_see_write.visibility = View.GONE
            btn_submit.visibility = View.VISIBLE
            tv_exercise_title.text = "课堂测验"
        }
        initParticesData(false,partices,answer,isWrite,isSpoken)
    }

    /**
     * Builds a new pager adapter each call, editable only when submit is false, and bridges its
     * recording buttons to the shared sound engine and the presenter.
     */
    private fun initParticesData(submit: Boolean, partices: List<EBagQuestion>?,answer:ArrayList<AnswerBean>?,isWrite:Boolean,isSpoken:Boolean) {
        analys_spoken_Score.visibility = View.INVISIBLE
        mExercisePager = HomeworkPagerAdapter(partices, answer, !submit,isWrite)
        mExercisePager?.setOnControlListener(object : OnPageControlListener {
            override fun onMusicPause() {

            }

            override fun onMusicPlay() {

            }

            // Starting a recording goes through the permission check first.
            override fun onStartClick(words: String) {
                dealwithWords(words)
            }

            override fun onStopClick() {
                EducationApplication.singSoundEngine.stopRecord()
            }

            // Any recording in progress is cancelled before playback starts, so both cannot run at
            // once.
            override fun onReplayClick() {
                EducationApplication.singSoundEngine.cancelRecord()
                EducationApplication.singSoundEngine.playBack()
            }

            // Asks the presenter to recheck spoken state after the page content changes.
            override fun onChanged() {
                mPresenter?.judgeUserSpokenState()
            }
        })
        // The fragment listens to whichever pager was selected, and the adapter is attached after
        // the listener.
        getViewPager(submit).setOnPageChangeListener(this)
        getViewPager(submit).adapter = mExercisePager
        getViewPager(submit).offscreenPageLimit = 0
    }

    /**
     * On failure shows the message and returns the decoder to state 0; on success clears the score
     * widget and sets state 3.
     */
    override fun startClickForResult(isSuccess: Boolean, message: String, index: Int) {
        Timber.d("isSuccess:$isSuccess,message:$message")
        handler.post(Runnable {
            if (!isSuccess) {
                context?.toast(message)
                mExercisePager?.getDecoder(index)?.setOnSpokenStateChanged(0)
            } else {
                this.spoken_Score.setDatas(0,0,0,0)
                mExercisePager?.getDecoder(index)?.setOnSpokenStateChanged(3)
            }
        })
    }

    /**
     * Starts a recording only when both permissions are granted; with no context the check is
     * skipped and the prompt path is taken.
     */
    private fun dealwithWords(words:String){
        // recording needs both the storage and the audio permission
        var perssions : Boolean = false
        context?.packageManager?.apply {
            if(checkPermission(premiss[0],context?.packageName) == PackageManager.PERMISSION_GRANTED &&
                    checkPermission(premiss[1],context?.packageName) == PackageManager.PERMISSION_GRANTED){
                perssions = true
            }
        }
        if(!perssions){
            dialog?.dismiss()
            // The prompt is built once with a confirm action that opens app settings; later
            // refusals show the same dialog again.
            if(dialog == null){
                dialog = OpenRadioPremissionDialog.Builder(context!!).run {
                    this.onPositive = {
                        handlerJump()
                        it.dismiss()
                    }
                    show()
                }
            } else{
                dialog?.show()
            }
            return
        }
        mPresenter?.startSpokenClick(words)
    }

    /** Opens the app's system settings page so the permissions can be granted. */
    private fun handlerJump() {
        context?.let { Helper.toAppInfoView(it) }
    }

    /**
     * Responder-bound instances only show a toast. Otherwise the confirmation text depends on
     * whether the presenter reports every question answered, and confirming shows the submitting
     * panel, stops recording and submits.
     */
    override fun onSubmited() {
        if(responderID.isNotEmpty()){
            context?.toast("回放界面暂时不提供提交功能哦！！")
            return
        }
        mAlertDialog?.dismiss()
        mAlertDialog = LiveAlertDialog.Builder(this.context!!).run {
            this.message = getString(if (mPresenter?.isExerciseDone() == true) {
                R.string.confirm_submit_answer
            } else {
                R.string.confirm_submit_answer_1
            })
            this.onPositive = setOnPositive@{
                // The dialog can outlive the view, so confirming after the view is gone does
                // nothing.
                if(this@NewLiveExerciseFragment.get_pratice_error == null){
                    return@setOnPositive
                }
                get_pratice_error.visibility = View.GONE
                cl_exercise_partice.visibility = View.GONE
                cl_fetch_exercise.visibility = View.GONE
                view_partice_content.visibility = View.GONE
                cl_exercise_analysis.visibility = View.GONE
                view_live_exercise_stat.visibility = View.GONE
                cl_exercise_submit.visibility = View.VISIBLE
                tv_submit_content.visibility = View.VISIBLE
                pb_submit.visibility = View.VISIBLE
                btn_submit_retry.visibility = View.GONE
                tv_submit_content.text = "测验已提交，正在快速批改中，请稍候"
                stopAndResetView()
                mPresenter?.onSubmit()
            }
            this.cancelable = true
            this.hideSystemUI = true
            show()
        }
    }

    /**
     * Shows the statistics panel and closes any open alert, such as a pending submit confirmation.
     */
    fun showStat(){
        if(this.get_pratice_error == null){
            return
        }
        cl_exercise_partice.visibility = View.GONE
        cl_fetch_exercise.visibility = View.GONE
        view_partice_content.visibility = View.GONE
        cl_exercise_analysis.visibility = View.GONE
        view_live_exercise_stat.visibility = View.VISIBLE
        cl_exercise_submit.visibility = View.GONE
        get_pratice_error.visibility = View.GONE
        mAlertDialog?.dismiss()
    }

    /**
     * True sets the page's decoder to state 2 and false to state 0, always through the handler.
     */
    override fun changeSpokenState(index: Int, state: Boolean) {
        handler.post(Runnable {
            if (state) {
                mExercisePager?.getDecoder(index)?.setOnSpokenStateChanged(2)
            } else {
                mExercisePager?.getDecoder(index)?.setOnSpokenStateChanged(0)
            }
        })
    }

    /**
     * The group adapter needs a context, so it must first be read while the fragment is attached;
     * onViewCreated is that first read.
     */
    private val liveGroupStatAdapter by lazy {
        LiveGroupStatAdapter(context!!)
    }

    private val liveClassStatAdapter by lazy {
        LiveClassStatAdapter()
    }

    private val liveRank10StatAdapter by lazy {
        LiveRank10StatAdapter()
    }

    private val liveAnalyAdapter by lazy {
        LiveAnalyAdapter()
    }
}
