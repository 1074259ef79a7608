/*
 * Model contract for live exercises. It fetches practice questions, rank stats and replay
 * practices as observables, and exposes matching properties for synchronous reads. It also keeps
 * scoring JSON per key and response times per id, and submits answers.
 */
package com.dralatro.live.education.feature

import cn.dorvemex.exerciseanalysis.bean.AnswerBean
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion

import com.dralatro.live.education.data.LiveResponderRankStat
import com.dralatro.live.education.data.NewQuestions
import com.dralatro.live.education.data.SubmitBean

import io.reactivex.Observable

import org.json.JSONObject

interface INewLiveExerciseModel : IModel {
    fun fetchLivePractices(): Observable<NewQuestions>
    /**
     * Nullable, so readers must handle the case where no practices are held.
     */
    val livePractices: List<EBagQuestion>?
    val spokenState: Boolean
    fun setScoreResult(key: String, json: JSONObject?)
    fun getScoreReult(key: String): JSONObject?
    fun fetchParticeStat(): Observable<LiveResponderRankStat>
    val particeStat: LiveResponderRankStat?
    fun setResponceTimeWithCache(id: String, time: Int)
    /**
     * Returns a plain Int rather than a nullable one, so an unknown id must still yield some Int.
     */
    fun getResponceTimeWithCache(id: String): Int
    fun fetchReplayPartice(replayId: String): Observable<NewQuestions>
    fun isSpokenSpell(): Boolean
    val order: Int
    val answers: ArrayList<AnswerBean>
    fun submitAnswer(answerlist: String, useTime: Int): Observable<SubmitBean>
    val useTime: String
    val submitedState: Boolean
    val writeState: Boolean
    /**
     * reponderId defaults to an empty string, so callers may omit it.
     */
    fun isNewResponder(reponderId: String = ""): Boolean
    fun pauseView(id: String, time: Int)
    fun setResponderid()
    fun getExerciseExamId(pos: Int): String
    val subject: Int
}
