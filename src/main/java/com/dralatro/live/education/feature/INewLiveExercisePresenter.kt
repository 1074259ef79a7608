/*
 * Presenter contract for live exercises. It extends ILiveBasePresenter with question navigation,
 * spoken-answer decoding, write-view toggling and submission.
 */
package com.dralatro.live.education.feature

interface INewLiveExercisePresenter : ILiveBasePresenter<INewLiveExerciseView, INewLiveExerciseModel> {

    /**
     * responderId defaults to an empty string.
     */
    fun fetchStateDatas(state: ExerciseSatus,responderId: String = "")
    fun locationQuestion(index: Int)
    fun pauseDecode(id: String)
    fun startSpokenClick(words: String)
    fun releaseDecode()
    fun judgeUserSpokenState()
    fun isExerciseDone(): Boolean
    fun onSeeWrite()
    fun onSubmit()
    fun lastQuestion()
    fun nextQuestion()

}
