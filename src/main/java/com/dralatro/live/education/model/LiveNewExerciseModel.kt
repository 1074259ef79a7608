/*
 * Keeps the state of one live exercise round for a course: the question list, the user's saved
 * answers, submit status, elapsed time, order and responder ids. fetchLivePractices or
 * fetchReplayPartice fill that state as their observables emit, and the getters read it
 * afterwards; before that they return null, -1, empty or false. Responder tracking uses two
 * fields. The id from the last fetch is cached, and setResponderid copies it into the active id
 * that isNewResponder compares against. pauseView clears the active id and saves the answering
 * time to shared preferences under a per-user key. Score results are kept in memory by key.
 */
package com.dralatro.live.education.model

import android.content.Context

import cn.dorvemex.exerciseanalysis.bean.AnswerBean
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion

import com.dralatro.live.education.apis.LiveApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.LiveResponderRankStat
import com.dralatro.live.education.data.NewQuestions
import com.dralatro.live.education.data.SubmitBean
import com.dralatro.live.education.feature.INewLiveExerciseModel
import com.dralatro.live.education.util.QuestionUtils
import com.dralatro.live.education.util.SPUtils

import io.reactivex.Observable

import org.json.JSONObject

import timber.log.Timber

class LiveNewExerciseModel(context: Context, private val courseId: String)
    : Model(context), INewLiveExerciseModel {

    private var questions: List<EBagQuestion>? = null
    private var userAnswers: ArrayList<AnswerBean>? = null

    private var isWrite = false
    private var isSpoken: Boolean = false
    private var isSpokenSpell: Boolean = false

    /**
     * Active responder id, where "-1" means none is active; getResponceTimeWithCache treats an id
     * of "-1" as a request for this value.
     */
    private var responderId:String="-1"
    /**
     * Responder id from the most recent fetch, held until setResponderid makes it active.
     */
    private var chacheResponderId:String=""

    private var orderIndex: Int = 0

    private var statDatas: LiveResponderRankStat? = null

    private var score:Int?=null
    private var isSubmitted:Boolean = false

    private var userTime="";
    private var finishDuration: String? = null

    private val scoreResult = HashMap<String, JSONObject?>()
    override fun getScoreReult(key:String): JSONObject? {
        if(scoreResult.containsKey(key))
            return scoreResult[key]
        else
            return null
    }

    override fun setScoreResult(key: String,json:JSONObject?) {
        scoreResult[key]=json
    }

    override val livePractices: List<EBagQuestion>? get() {
        return questions
    }

    override val answers: ArrayList<AnswerBean> get() {
        // When nothing has been fetched, a fresh empty list is returned, so anything added to it
        // is not kept.
        if(userAnswers==null){
            return ArrayList()
        }else
            return userAnswers as ArrayList<AnswerBean>
    }

    override fun getExerciseExamId(pos: Int): String {
        val q=questions?.get(pos)
        // Uses the exam id from myRelationData first, then the question's own id, and otherwise an
        // empty string, which is also the result when no questions are loaded; an index outside
        // the fetched list throws.
        val tmpDataExamId=if(q?.myRelationData!=null){
            q.myRelationData.exam_resource_id
        }else if(q?.exam_resource_id!=null){
            q.exam_resource_id
        }else
            ""
        return tmpDataExamId;
    }

    override fun setResponderid(){
        responderId=chacheResponderId
    }

    override fun isNewResponder(respId: String):Boolean{
        Timber.i("isNewResponder：respId=$respId,responderId=$responderId"+" ,eq:"+((responderId==respId)))
        // This is false until a fetch has cached a responder id; after that, a non-empty respId is
        // compared with the active responderId.
        return if(chacheResponderId.length==0){
            false
        }else if(respId==""){
            chacheResponderId==respId
        }else
            responderId==respId
    }

    override val submitedState: Boolean get() {
        return isSubmitted
    }

    override fun fetchLivePractices(): Observable<NewQuestions> {
        return  LiveApis.server.getNewLivePractices(courseId, Personal.uid)
                .doOnNext {
                    questions = QuestionUtils.dealWithQuestion(it.question_preset)
                    userAnswers=it.answer
                    isSubmitted=it.answer_status==1
                    userTime=it.elapsed_time
                    chacheResponderId=it.responder_id
                    orderIndex=it.order

                    // The spoken flags come only from the first question. An isSpoken value of 2
                    // means spell mode, and any value of 1 or more sets spokenState, so 1 gives
                    // spoken without spell. An empty list leaves both flags at their previous
                    // values.
                    if(questions!=null&&questions!!.isNotEmpty()){
                        isSpokenSpell = (questions?.get(0)?.isSpoken ?:0) == 2
                        isSpoken = (questions?.get(0)?.isSpoken ?:0) >= 1
                    }
                }
    }

    override val subject: Int get() {
        return if (questions.isNullOrEmpty()) {
            -1
        } else {
            questions!![0].subject
        }
    }

    override val useTime: String get() {
        return userTime
    }

    override val order: Int get() {
        return orderIndex
    }

    override fun isSpokenSpell(): Boolean {
        return isSpokenSpell
    }

    override val spokenState: Boolean get() {
        return isSpoken
    }

    override fun pauseView(id:String,time:Int) {
        // Because the active id is cleared before saving, a later getResponceTimeWithCache("-1")
        // looks up the key "-1" rather than the paused responder.
        responderId="-1"
        setResponceTimeWithCache(id,time)
    }

    override val writeState: Boolean get() {
        // The value is recomputed from the first question on each read; with no questions, the
        // last computed value is returned, which starts as false.
        if (!questions.isNullOrEmpty()) {
            // Writing questions: type 203 with category 67
            isWrite = questions!![0].type == 203
                        && questions!![0].category == 67
        }
        return isWrite
    }

    override fun submitAnswer(answerlist: String,useTime:Int): Observable<SubmitBean> {
        return LiveApis.server.uploadLivePracticesAnswers(courseId, Personal.uid.toInt(), answerlist, useTime)
    }

    override fun fetchParticeStat():Observable<LiveResponderRankStat>{
         return LiveApis.server.getLivePracticesRankStatistic(courseId, Personal.uid)
                 .doOnNext {
                     statDatas=it
                     // The rank statistics set the active responder id directly, without going
                     // through the cached value.
                     responderId=it.responder_id
                 }
    }

    override val particeStat: LiveResponderRankStat? get() {
        return statDatas
    }

    override fun fetchReplayPartice(replayId: String): Observable<NewQuestions> {
        return  LiveApis.server.getResponderDetail(replayId)
                .doOnNext {
                    questions = QuestionUtils.dealWithQuestion(it.question_preset)
                    userAnswers=it.answer
                    isSubmitted=it.answer_status==1
                    userTime=it.elapsed_time
                    chacheResponderId=it.responder_id
                    orderIndex=it.order

                    if(questions!=null&&questions!!.isNotEmpty()){
                        isSpokenSpell = (questions?.get(0)?.isSpoken ?:0) == 2
                        isSpoken = (questions?.get(0)?.isSpoken ?:0) >= 1
                    }
                }
    }

    companion object {
        const val RESPONDER_CACHE = "RESPONDER_"
    }

    override fun getResponceTimeWithCache(id:String):Int{
        // Each user has one stored "id:time" pair, so saving a time for one responder replaces any
        // other.
        val str= SPUtils.getSharedStringData(context, RESPONDER_CACHE+ Personal.uid)
        if(str==null||str==""){
            return 0
        }else{
            val strlist=str.split(":")
            val key=if(id=="-1") responderId else id
            // For example, "42:30" with key "42" returns 30. A different key, or a value that does
            // not split into exactly two parts, returns 0, and a non-numeric time makes toInt
            // throw.
            if(strlist.size==2&&strlist[0]==key){
                return strlist[1].toInt()
            }else
                return 0
        }
    }

    override fun setResponceTimeWithCache(id: String, time: Int) {
            if(id=="")
                SPUtils.setSharedStringData(context, RESPONDER_CACHE+ Personal.uid,"test"+":"+time)
            else
                SPUtils.setSharedStringData(context, RESPONDER_CACHE+ Personal.uid,id+":"+time)
    }
}
