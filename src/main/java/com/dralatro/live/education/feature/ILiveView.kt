/*
 * View contract for the live classroom. A presenter drives it through callbacks for live data
 * loading, scene switching, countdowns, hand-up, responder quizzes, punch-in, red packets,
 * scoring, network and member changes. No member returns a value, so control flows one way, from
 * presenter to view.
 */
package com.dralatro.live.education.feature

import android.net.NetworkInfo

import com.dralatro.live.education.rtn.utils.RtnApplyExt

interface ILiveView : IView {

    fun onHandUpStateChanged(handUp: Boolean)
    /**
     * Every argument after success defaults to null, so a failure call can pass only success =
     * false, and the view must treat each field as optional.
     */
    fun onLiveDataChanged(success: Boolean, userBadgeName: String? = null,
                          studentDisplayName: String? = null, teacherName: String? = null,
                          teacherAvatar: String? = null, courseName: String? = null,
                          termModel: Int? = null, isUpload: Int? = null,
                          uploadToken: String? = null, uploadKey: String? = null,
                          assistantName: String? = null, assistantAvatar: String? = null)
    fun onLiveLongTicked(durationStr: String)
    /**
     * completed defaults to false, so a plain tick call reports a countdown that is still running.
     */
    fun onCountingDown(currentValue: Long, completed: Boolean = false)
    fun onPresentWhiteboardScene(title: String, content: String, alignCenter: Boolean)
    fun onPresentExerciseScene()
    fun onPresentLiveWithoutStreamScene()
    fun onPresentLiveScene(liveOnScreen: Boolean, liveModel: Int)
    fun onPresentCourseQrCode(subject: Int, grade: Int, qrcode: String)
    fun onLiveSilenceToggled(silence: Boolean)
    fun onActivityChanged(baseActivity: Int)
    fun onLoadingLiveData(loading: Boolean)
    fun onResponderStatisticShow(result: Any)
    /**
     * ext and responderID default to empty strings and responderExamState defaults to false, so a
     * call can pass only show.
     */
    fun onResponderStateChanged(show: Boolean, ext: String = "",
                                responderID: String = "", responderExamState: Boolean = false)

    /**
     * reponderId defaults to "-1" when the caller gives none.
     */
    fun onResponderExamStateChanged(state: Int, reponderId: String = "-1")
    fun onMQShowPunch()
    fun onMQPunchStart(ext: String)
    fun onMQUpdatePunchStatistics(ext: String)
    fun onNetworkReachabilityChanged(networkInfo: NetworkInfo)
    fun onResponderStatistic()
    fun onLiveAssessPresent(liveId: String, subjectId: Int, liveLong: Int, liveWatchLong: Long)

    fun onLiveStateReset()
    fun onTogglePlayMusic(isShow: Boolean)
    fun onRedpacketStateChanged(redpacketId: String, open: Boolean)
    fun onReceiveRtnApply(ext: RtnApplyExt)
    fun addScoreInLive(score: Int, exp: Int)
    fun onScorePraised(praisedScore: String)
    fun onLiveMemberChanged(onlineNum: Long)
    fun onLiveNotOpen()
}
