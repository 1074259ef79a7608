/*
 * View contract for live exercises. The presenter shows and hides loading, delivers fetched
 * questions, stats and per-question data, and reports spoken-evaluation and submission results.
 * The view in turn supplies a Decoder for each question index.
 */
package com.dralatro.live.education.feature

import android.text.SpannableString

import cn.dorvemex.exerciseanalysis.bean.AnswerBean
import cn.dorvemex.exerciseanalysis.decode.Decoder
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion

import com.dralatro.live.education.data.LiveResponderRankStat

import org.json.JSONObject

interface INewLiveExerciseView : IView {
    fun showLoadding()
    fun hideLoading()
    /**
     * This is the view's only member that returns a value, and it may return null, so callers must
     * check it before decoding.
     */
    fun getDecode(index: Int): Decoder?
    fun fetchParticeStatForResult(isSuccess: Boolean, datas: LiveResponderRankStat? = null)
    /**
     * Two overloads share this name. This one carries the question list, with partices defaulting
     * to null and the two flags to false.
     */
    fun onFetchParticesForRusult(isSuccess: Boolean, partices: List<EBagQuestion>? = null, isSpoken: Boolean? = false, isWrite: Boolean? = false)
    /**
     * This overload carries saved answers, use time and order, and isSpoken has no default, so
     * every call must pass it.
     */
    fun onFetchParticesForRusult(answer: ArrayList<AnswerBean>? = null, isSpoken: Boolean, use_time: String? = null, order: Int? = null)
    fun onExerciseDataSetChanged(
            question: EBagQuestion,
            order: Int,
            index: Int,
            userAnswer: AnswerBean?,
            title: SpannableString,
            hasLast: Boolean,
            hasNext: Boolean,
            isSpoken: Boolean,
            submited: Boolean,
            isChinese: Boolean
    )

    fun onExerciseStateChanged(state: ExerciseSatus, responderId: String = "")
    fun onSpokenBegin(index: Int)
    fun onSpokenForResult(index: Int, result: JSONObject?)
    fun startClickForResult(isSuccess: Boolean, message: String, index: Int)
    fun onChangeSeeWriteState(isSeeWrite: Boolean, title: String, index: Int)
    fun changeSpokenState(index: Int, state: Boolean)
    fun onSubmited()
    fun isSubmit(isSuccess: Boolean)
    fun onFecthParticesBeyond2Hours()
    fun showSpokenMessage(message: String)
}
