/*
 * Live class presenter that prepares the course and attaches the player. It handles raising and
 * lowering a hand, answering and submitting responder questions, music state, forced offline and
 * replay completion.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.data.ExamResponderQuestion
import com.dralatro.live.education.media.ILivePlayer
import com.dralatro.live.education.widget.ResponderView

import io.reactivex.Observable

interface ILivePresenter : ILiveBasePresenter<ILiveView, ILiveModel> {
    companion object {

        /**
         * 默认输入对话框显示的最多字符数，用户真实的直播课程名称
         */
        const val LESSON_NAME_LENGTH_LIMIT = 13
    }

    /**
     * 准备直播课
     */
    fun prepareLiveCourse()

    /**
     * The live ID may be null.
     */
    fun getLiveId(): String?

    /**
     * 直播微课堂导入申请
     */
    fun handUp(ext: String): Observable<Unit>?

    fun submit(examId: String, result: String, duration: Long, responderView: ResponderView, func: () -> Unit)

    /**
     * The question is not returned but handed to func, so the result arrives through the callback.
     */
    fun responderQuestion(ext: String, func: (question: ExamResponderQuestion) -> Unit)

    fun attachLivePlayer(player: ILivePlayer)

    fun toggleMusicState(state: Boolean)

    fun handDown()

    /**
     * 响应用户强制退出直播
     */
    fun onUserForeOffline()

    fun replayCompleted()

    fun statistic()

    fun isHandUp(): Boolean

}
