/*
 * Runs a student's live-class screen from course data, server state and queue messages. attach
 * binds AMQPService, and prepareLiveCourse loads course info. Once that load emits, onPrepared
 * starts a one-second watch-time ticker, calls getLiveState and binds a per-student queue whose
 * LiveCmd messages reach handleLiveCmd. Polled state and commands both go through
 * handleLiveStatus, which maps session count, push and exam flags to a LivingStage. On a stage
 * change it schedules handleLiveStage, which shows the whiteboard with music, the live scene or
 * the end-of-class assessment. Hand-up and responder actions publish to AMQP or call LiveApisV2
 * and report results to the view.
 */
package com.dralatro.live.education.presenter

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.net.NetworkInfo
import android.net.Uri
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.ApiException
import com.dralatro.live.education.apis.ERROR_CODE_RTMP_NOT_EXISTED
import com.dralatro.live.education.apis.LiveApisV2
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.ExamResponderQuestion
import com.dralatro.live.education.data.ExamUploadResult
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.extension.format2TimeString
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.feature.ILiveModel
import com.dralatro.live.education.feature.ILivePresenter
import com.dralatro.live.education.feature.ILiveView
import com.dralatro.live.education.feature.LivingStage
import com.dralatro.live.education.media.ILivePlayer
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.mq.AMQPManager
import com.dralatro.live.education.mq.AMQPService
import com.dralatro.live.education.mq.LiveCmd
import com.dralatro.live.education.mq.RedPacketExt
import com.dralatro.live.education.presenter.PresenterLifecycle.Event.DETACH
import com.dralatro.live.education.rtn.utils.RtnApplyExt
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.util.applySchedulers
import com.dralatro.live.education.widget.ResponderView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import timber.log.Timber

/**
 * courseId serves as the AMQP routing key for this student's queue and as the lid that
 * handleLiveCmd compares against, so commands for other courses are dropped.
 */
class LivePresenter(context: Context, val courseId: String)
    : LiveBasePresenter<ILiveView, ILiveModel>(context),
        ILivePresenter {

    /**
     * These values are shared by every instance; getLiveState overwrites liveRoomId and
     * liveRoomLong on each live-state response, so they hold the most recent room seen.
     */
    companion object {
        var liveEnablePK = false
        var liveRoomId = ""
        var liveRoomLong = 0
        private const val LIVE_STAGE_POLLING_INTERVAL: Long = 10
    }

    /**
     * Created lazily through MediaPlayerBoxFactory; detach releases it, so it must not be used
     * after detach.
     */
    private val mMediaPlayerBox by lazy(MediaPlayerBoxFactory(context))
    private var mLivePlayer: ILivePlayer? = null
    /**
     * The same lazily created instance is added to the player in onPrepared and removed in detach,
     * so removal only works because the instance stays the same.
     */
    private val mLivePlayerEventListener by lazy(LivePlayerListenerFactory(this))

    /**
     * Written only by handleLiveStatus. It starts at INIT, which handleLiveStage treats like
     * BEFORE_LIVE.
     */
    private var mLivingStage: LivingStage = LivingStage.INIT

    /**
     * Set once in onPrepared and never reset. Once set, prepareLiveCourse stops loading, and
     * onResume and onConnectivityChanged refresh live state instead.
     */
    private var prepared = false
    /**
     * Set by onUserForeOffline and never cleared here, so after a forced offline, reconnecting no
     * longer reloads anything.
     */
    private var isForceOffline = false
    /**
     * Each student gets a queue name built from their uid. It is bound with the course id as
     * routing key, and unbinding uses the same name.
     */
    private val amqpQueueName = "live_student_${Personal.uid}"
    private val amqpRoutingKey = courseId
    /**
     * Turns true only when the hand_up publish emits and false only when the hand_down publish
     * emits, so a failed publish leaves the previous value.
     */
    private var mIsHandUp = false

    /**
     * The binder is cast safely, so a binder of another type leaves both fields null. The
     * connection arrives asynchronously after attach, so bindQueueFromAMQPServer does nothing if
     * onPrepared runs first.
     */
    private val mMessageQueueServiceConn = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Timber.d("onServiceDisconnected $name")
            mAMQPService = null
            mAMQPManager = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Timber.d("onServiceConnected ComponentName=$name, IBinder=$service")
            mAMQPService = (service as? AMQPService.MessageQueueServiceBinder)?.service
            mAMQPManager = (service as? AMQPService.MessageQueueServiceBinder)?.aMQPClient
        }
    }

    private var mAMQPService: AMQPService? = null
    private var mAMQPManager: AMQPManager? = null
    /**
     * Disposed before every rebinding, on unbind, and when the bind chain itself is disposed.
     */
    internal var msgConsumer: Disposable? = null
    private var prepareConsumer: Disposable? = null
    internal var liveStagePollingConsumer: Disposable? = null
    private var watchLongConsumer: Disposable? = null
    /**
     * Holds the pending delayed stage dispatch. It is disposed before each new one, so only the
     * latest stage reaches handleLiveStage.
     */
    private var stageChangeConsumer: Disposable? = null

    /**
     * Added on each bind and removed on unbind; the listener object stays the same for the
     * presenter's lifetime.
     */
    private val mAMQPManagerListener = AmqpManagerListener(this)

    /**
     * URL of the music last started. startPlayMusic skips a matching URL, and stopPlayingMusic
     * clears it so the same track can be started again.
     */
    private var mCurrentMusicUri: String? = null
    /**
     * F_live_model from course info. Value 3 lets replayCompleted end the class and lets
     * handleLiveStatus leave the live stage while the player is still playing.
     */
    private var mLiveModel = 0
    /**
     * Stays 1 until presentNormalWhiteboard reads F_subject; it is passed to the assessment at
     * AFTER_LIVE.
     */
    private var mCurrSubjectId: Int = 1
    /**
     * True from subscription until the first emission or error of the live-state fetch;
     * getLiveState drops calls while it is set.
     */
    private var fetchingLiveState = false

    /**
     * The long field of the last live-state response, passed unchanged to onLiveAssessPresent.
     */
    private var mLiveLong = 0
    /**
     * Milliseconds taken from the ticker index; the interval emits 0 after the first second, so
     * after 5 s it holds 4000.
     */
    private var mCurrentWatchLong: Long = 0
    /**
     * Refreshed by every getLiveState. When it is 1, interactive commands and interactive state
     * updates are skipped; when it is 2, handleLiveStage shows the scene without a stream.
     */
    private var noStreamLive = 0 //0=正常启动直播流，1=无直播流,2=无直播流跳过直接播放回放
    /**
     * Empty until the first live-state response.
     */
    private var liveId = ""
    override fun getLiveId(): String? {
        return liveId
    }
    /**
     * Set only after a successful upload. From then on uploadWatchLong returns early, while a
     * failed upload can be tried again.
     */
    private var mIsUploadWatchLong: Boolean = false

    /**
     * bindService's boolean result is only logged; the service itself arrives later through
     * mMessageQueueServiceConn.
     */
    override fun attach(view: ILiveView?, model: ILiveModel?) {
        super.attach(view, model)
        Timber.d("bind service success ${context.bindService(
                AnkoInternals.createIntent(context, AMQPService::class.java, arrayOf()),
                mMessageQueueServiceConn,
                Context.BIND_AUTO_CREATE)}")
        Timber.d("lessonId: $courseId")
    }

    /**
     * prepareLiveCourse is a no-op once prepared or while loading. Music resumes only in
     * whiteboard stages, so LIVING, EXERCISE and INIT stay silent.
     */
    override fun onResume() {
        super.onResume()
        prepareLiveCourse()
        if (prepared) {
            getLiveState()
            when (mLivingStage) {
                LivingStage.BEFORE_LIVE,
                LivingStage.MIDDLE_REST,
                LivingStage.AFTER_LIVE -> {
                    resumePlayingMusic()
                }
                else -> {}
            }
        }
    }

    /**
     * Besides pausing music, the paused state makes handleLiveStatus ignore updates until onResume
     * fetches state again.
     */
    override fun onPause() {
        super.onPause()
        pausePlayingMusic()
    }

    /**
     * The watch-time upload starts first and is not tied to DETACH, so detaching does not cancel
     * it. The queue is unbound before the service is unbound, while the manager still exists. The
     * references are cleared by hand because a normal unbind does not trigger
     * onServiceDisconnected.
     */
    override fun detach() {
        uploadWatchLong()
        super.detach()
        stopPlayingMusic()
        mMediaPlayerBox.release()
        mLivePlayer?.removeOnLivePlayerListener(mLivePlayerEventListener)
        unbindQueueFromAMQPServer()
        context.unbindService(mMessageQueueServiceConn)
        mAMQPManager = null
        mAMQPService = null
    }

    /**
     * On reconnect, unless the user was forced offline, it refreshes state if prepared and
     * otherwise retries the course load. The view is notified of every change, including loss of
     * network.
     */
    override fun onConnectivityChanged(networkInfo: NetworkInfo) {
        super.onConnectivityChanged(networkInfo)
        if (networkInfo.isConnected && !isForceOffline) {
            if (prepared) {
                getLiveState()
            } else {
                prepareLiveCourse()
            }
        }
        view?.onNetworkReachabilityChanged(networkInfo)
    }

    /**
     * Returns early while an earlier load is still subscribed or once prepared. After its retries
     * fail, the view gets false and prepared stays false, so the next resume or reconnect tries
     * again. onPrepared runs for each emission, even one with a null body.
     */
    override fun prepareLiveCourse() {
        if (prepareConsumer != null && prepareConsumer?.isDisposed == false) {
            return
        }
        if (prepared) return
        view?.onLoadingLiveData(true)
        prepareConsumer = model?.fetchLiveCourseInfo()
                ?.subscribeOn(Schedulers.io())
                ?.retry(DEFAULT_RETRY_TIMES)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.autoDispose(this, DETACH)
                ?.subscribeBy(
                        onError = {
                            it.printStackTrace()
                            Timber.e("Get live course info error: $it")
                            view?.onLiveDataChanged(false)
                        },
                        onNext = {
                            Timber.d("Get live course info: $it")
                            if (it != null) {
                                // Only the first presenter and first assistant are shown. An empty
                                // list gives empty strings, and a null first element gives nulls
                                // through the safe calls.
                                mLiveModel = it.F_course.F_live_model
                                val teacherAvatar: String?
                                val teacherName: String?
                                (if (it.F_presenters.size > 0) {
                                    teacherAvatar = it.F_presenters[0]?.avatar
                                    teacherName = it.F_presenters[0]?.name
                                } else {
                                    teacherAvatar = ""
                                    teacherName = ""
                                })

                                val assistantAvatar: String?
                                val assistantName: String?
                                (if (it.F_assistant.size > 0) {
                                    assistantAvatar = it.F_assistant[0]?.avatar
                                    assistantName = it.F_assistant[0]?.name
                                } else {
                                    assistantAvatar = ""
                                    assistantName = ""
                                })

                                view?.onLiveDataChanged(true,
                                        model?.getBadgeName(),
                                        model?.getStudentDisplayName(),
                                        teacherName,
                                        teacherAvatar,
                                        it.F_course.F_name,
                                        it.F_course.F_live_model,
                                        it.F_course.F_is_upload,
                                        it.F_course.F_upload_token,
                                        it.F_course.F_key,
                                        assistantName, assistantAvatar)
                            }
                            onPrepared()
                        })
    }

    /**
     * The isCanPlaying flag on the box is set before playback is started or paused, so the box
     * sees the new state first.
     */
    override fun toggleMusicState(state: Boolean) {
        if (state) {
            mMediaPlayerBox.isCanPlaying = true
            resumePlayingMusic()
        } else {
            mMediaPlayerBox.isCanPlaying = false
            pausePlayingMusic()
        }
    }

    /**
     * onPrepared adds the event listener only to the player set at that moment, so this must run
     * before preparation finishes for the listener to be attached.
     */
    override fun attachLivePlayer(player: ILivePlayer) {
        mLivePlayer = player
    }

    /**
     * Unbinds the queue and pauses live playback; the flag keeps onConnectivityChanged from
     * loading again.
     */
    override fun onUserForeOffline() {
        isForceOffline = true
        unbindQueueFromAMQPServer()
        mLivePlayer?.pausePlayingLive()
    }

    override fun isHandUp(): Boolean {
        return mIsHandUp
    }

    /**
     * The caller receives the publish observable and must subscribe to it, since nothing is sent
     * here otherwise. mIsHandUp turns true only on emission. Returns null when no manager is
     * connected.
     */
    override fun handUp(ext: String): Observable<Unit>? {
        val gson = Gson()
        val cmd = LiveCmd(lid = courseId, cmd = "hand_up", time = System.currentTimeMillis(), sid = Personal.uid.toString(), ext = ext)
        Timber.d("handUp cmd: $cmd")
        val requestJson = gson.toJson(cmd).toByteArray(charset("UTF-8"))
        return mAMQPManager?.publishInteractiveMessage(requestJson)
                ?.doOnNext { mIsHandUp = true }
    }

    /**
     * Unlike handUp, this subscribes itself, bound to DETACH, and clears mIsHandUp only after a
     * successful publish.
     */
    override fun handDown() {
        val gson = Gson()
        val cmd = LiveCmd(lid = courseId, cmd = "hand_down", time = System.currentTimeMillis(), sid = Personal.uid)
        Timber.d("handUp cmd: $cmd")
        val requestJson = gson.toJson(cmd).toByteArray(charset("UTF-8"))
        mAMQPManager?.publishInteractiveMessage(requestJson)
                ?.autoDispose(this, DETACH)
                ?.subscribeBy(
                        onNext = {
                            Timber.i("publish interactive message success")
                            mIsHandUp = false
                        },
                        onError = HandDownErrorLogger)
    }

    /**
     * A non-empty ext is turned into the question through ResponderQuestionSubscriber instead of
     * calling getResponderOptions; an empty one fetches options for this course and student. The
     * subscription is not tied to DETACH.
     */
    override fun responderQuestion(ext: String, func: (response: ExamResponderQuestion) -> Unit) {
        val apiObservable = if (ext.isNotEmpty()) {
            Observable.create(ResponderQuestionSubscriber(ext))
        } else {
            LiveApisV2.server.getResponderOptions(courseId, ucid = Personal.uid)
        }
        apiObservable
                .compose(applySchedulers())
                .subscribeBy(
                        onNext = ResponderQuestionForwarder(func),
                        onError = ResponderQuestionErrorHandler
                )
    }

    /**
     * func is handed to doOnEach through SubmitNotificationRunner, ahead of the subscriber. On
     * success the responder view is hidden and marked answered, and the answer is recorded as a
     * statistics event with lesson and exam ids.
     */
    override fun submit(examId: String, result: String, duration: Long,
                        responderView: ResponderView, func: () -> Unit) {
        LiveApisV2.server.uploadLiveResponderResult(
                Personal.uid, courseId, examId, result, duration)
                .compose(applySchedulers())
                .doOnEach(SubmitNotificationRunner<ExamUploadResult>(func))
                .subscribeBy(
                        onNext = { response ->
                            responderView.hide()
                            responderView.answerSuccess()
                            //如果结果显示  马上发送相应的课堂加分消息给界面
                            if (response.F_responseNo == 10000) {
                                view?.onResponderStatisticShow(response)
                            }
                            ClientStatisticsManager.onEvent(context,
                                    JSONObject().apply { put(Key.PAGE_NAME, Page.LIVE)
                                        .put(Key.EVEBT_ID, "答题器")
                                        .put(Key.EVEBT_LABEL, "参与课堂答题") },
                                    JSONObject().apply { put(Key.LESSON_ID, courseId).put(Key.EXAM_ID, examId) })
                        },
                        onError = SubmitErrorHandler(responderView)
                )
    }

    /**
     * Fetches this student's responder statistics, shows them and adds the score and experience to
     * the live view.
     */
    override fun statistic() {
        LiveApisV2.server
                .getResponderStatistic(courseId, Personal.uid)
                .compose(applySchedulers())
                .subscribeBy(
                        onNext = { response ->
                            view?.onResponderStatisticShow(response)
                            view?.addScoreInLive(response.add_score, response.add_experience)
                        },
                        onError = StatisticErrorPrinter
                )
    }

    /**
     * Only for live model 3, the end of a replay counts as the end of the second session.
     * handleLiveStatus(2, false, false) skips the is-playing check for model 3 and maps count 2 to
     * AFTER_LIVE.
     */
    override fun replayCompleted() {
        Log.e("live_trace", "LivePresenter replayCompleted handleLiveStatus")
        if (mLiveModel == 3) {
            handleLiveStatus(2, false, false)
        }
    }

    /**
     * Order matters: prepared is set first so callers switch to refreshing, and then the ticker
     * starts. Live state is fetched, the queue is bound and the player listener is added.
     */
    private fun onPrepared() {
        Timber.d("onPrepared")
        prepared = true
        watchLongConsumer = Observable.interval(1, TimeUnit.SECONDS)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.autoDispose(this, DETACH)
                ?.subscribeBy(
                        onNext = {
                            mCurrentWatchLong = it * 1000
                            view?.onLiveLongTicked((it * 1000).format2TimeString())
                        },
                        onError = OnPreparedErrorLogger
                )
        getLiveState()
        bindQueueFromAMQPServer()
        mLivePlayer?.addOnLivePlayerListener(mLivePlayerEventListener)
    }

    /**
     * Skipped when there is no model, no network, or a fetch in flight. The flag is set in
     * doOnSubscribe and cleared on the first result or on the error left after retries.
     */
    fun getLiveState() {
        if (model == null || !Helper.isNetworkReachable(context) || fetchingLiveState) {
            return
        }
        model?.fetchLivePushLong()
                ?.subscribeOn(Schedulers.io())
                ?.retry(DEFAULT_RETRY_TIMES)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnSubscribe { fetchingLiveState = true }
                ?.autoDispose(this, DETACH)
                ?.subscribeBy(
                        onNext = {
                            fetchingLiveState = false
                            Timber.i("live state: $it")
                            noStreamLive = it.noStreamLive
                            liveId = it.live_id
                            liveRoomId = it.live_id
                            mLiveLong = it.long
                            liveRoomLong = it.long
                            if (it.clock_in == 1) { //1表示有打卡,那么在直播间要显示打卡按钮
                                view?.onMQShowPunch()
                            }
                            handleLiveStatus(it.count, it.isPush, it.isExamBegin)
                            if (it.noStreamLive != 1) {
                                view?.onLiveSilenceToggled(it.isSilence)
                                // Only a hand-up state that is not active is applied from polled
                                // state; turning hand-up on comes from the hand_up_start command.
                                if (!it.isHandUpBegin) view?.onHandUpStateChanged(it.isHandUpBegin)
                                // Exam states 1 and 2 both count as an active exam here, and
                                // responderState 1 as an open responder.
                                view?.onResponderStateChanged(it.responderState == 1, "", it.responderID, (it.responderExamState == 2 || it.responderExamState == 1))
                                if (it.responderState == 2) view?.onResponderStatistic()
                                view?.onResponderExamStateChanged(it.responderExamState,it.responderID)
                            }
                        },
                        onError = {
                            fetchingLiveState = false
                            it.printStackTrace()
                            Timber.e("get live state error: $it")
                            if (it is ApiException
                                    && it.code == ERROR_CODE_RTMP_NOT_EXISTED
                                    && mLivingStage != LivingStage.AFTER_LIVE) {
                                // A missing RTMP stream shows the not-open notice unless the class
                                // has already reached AFTER_LIVE.
                                view?.onLiveNotOpen()
                            }
                        })
    }

    /**
     * Connects first only when the manager is neither connected nor connecting. While it is
     * connecting, bindQueue runs at once on just(Unit). Each message goes to AmqpChannelConsumer
     * with this presenter. Nothing happens when mAMQPManager is null.
     */
    private fun bindQueueFromAMQPServer() {
        Timber.i("bindQueueFromAMQPServer")
        Timber.d("mAMQPManager $mAMQPManager")
        msgConsumer?.disposeIfNot()
        mAMQPManager?.apply {
            Timber.d("isConnected: $this.isConnected")
            (when {
                !isConnected && !isConnecting -> connect()
                else -> Observable.just(Unit)
            })
                    ?.concatMap { bindQueue(amqpQueueName, amqpRoutingKey) }
                    ?.doOnNext(AmqpChannelConsumer(this@LivePresenter))
                    ?.doOnDispose { msgConsumer?.disposeIfNot() }
                    ?.autoDispose(this@LivePresenter, DETACH)
                    ?.subscribeBy(
                            onError = BindQueueErrorLogger,
                            onComplete = BindQueueSuccessLogger)
            addOnAMQPManagerListener(mAMQPManagerListener)
        }
    }

    /**
     * The unbind call is subscribed without DETACH binding, so it can finish after the presenter
     * detaches.
     */
    private fun unbindQueueFromAMQPServer() {
        msgConsumer?.disposeIfNot()
        mAMQPManager?.apply {
            unbindQueue(amqpQueueName)?.subscribeBy(
                    onError = UnbindQueueErrorLogger,
                    onComplete = UnbindQueueSuccessLogger
            )
            removeOnAMQPManagerListener(mAMQPManagerListener)
        }
    }

    /**
     * Commands for another course id are ignored. The first block handles stage, silence and punch
     * commands in all cases, while the second handles interactive commands only when noStreamLive
     * is not 1. For example, 1st_end calls handleLiveStatus(1, false, false), which gives
     * MIDDLE_REST unless the player is still playing. Unknown commands are ignored.
     */
    fun handleLiveCmd(cmd: LiveCmd) {
        Timber.i("Receive live cmd message: $cmd.")
        Timber.d("courseId: $courseId cmd: $cmd.cmd")
        if (cmd.lid == courseId) {
            when (cmd.cmd) {
                "1st_start" -> {
                    handleLiveStatus(1, true, false)
                }
                "2nd_start" -> {
                    handleLiveStatus(2, true, false)
                }
                "1st_end" -> {
                    handleLiveStatus(1, false, false)
                }
                "2nd_end", "close" -> {
                    // Ending the second session or closing maps count 2 to AFTER_LIVE and also
                    // resets the live state and the exam state shown.
                    handleLiveStatus(2, false, false)
                    view?.onLiveStateReset()
                    view?.onResponderExamStateChanged(0)
                } "noise" -> {
                    view?.onLiveSilenceToggled(false)
                }
                "silence" -> {
                    view?.onLiveSilenceToggled(true)
                }
                "clock_in_progress"->{
                    view?.onMQUpdatePunchStatistics(cmd.ext)
                }
                "clock_in_open" -> {
                    view?.onMQPunchStart(cmd.ext)
                }
                "exam_start" -> { // 直播过程中 老师开启答题（随堂练习）
                    // Count 1 with the exam flag set maps to EXERCISE in handleLiveStatus.
                    handleLiveStatus(1, false, true)
                }
            }
            if (noStreamLive != 1) {
                when (cmd.cmd) {
                    "hand_up_start" -> {
                        view?.onHandUpStateChanged(true)
                    }
                    "hand_up_end" -> {
                        view?.onHandUpStateChanged(false)
                    }
                    "responder_open" -> {
                        view?.onResponderStateChanged(true, cmd.ext)
                    }
                    "responder_close" -> {
                        view?.onResponderStateChanged(false)
                    }
                    "responder_statistic" -> {
                        view?.onResponderStatistic()
                    }
                    "responder_exam_open" -> {
                        view?.onResponderExamStateChanged(1)
                    }
                    "responder_exam_statistic" -> {
                        view?.onResponderExamStateChanged(2)
                    }
                    "responder_exam_close" -> {
                        view?.onResponderExamStateChanged(0)
                    }
                    "live_praise" -> {    //获得课堂表扬
                        view?.onScorePraised(cmd.ext)
                    }
                    "activity_baseline" -> {
                        try {
                            // A non-numeric ext throws NumberFormatException, which is caught and
                            // only printed.
                            view?.onActivityChanged(cmd.ext.toInt())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    "redpacket" -> {
                        try {
                            // Malformed ext JSON is caught and only printed, leaving the redpacket
                            // state unchanged.
                            val rpExt = Gson().fromJson(cmd.ext, RedPacketExt::class.java)
                            view?.onRedpacketStateChanged(rpExt.redpacketId, rpExt.state == 1)
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                        }
                    }
                    "rtn_apply" -> {  // 学生连麦请求
                        val rtnExt = Gson().fromJson(cmd.ext, RtnApplyExt::class.java)
                        view?.onReceiveRtnApply(rtnExt)
                    }
                    "online_num" -> {  //直播房间的在线人数
                        // A non-numeric ext shows 0 members.
                        view?.onLiveMemberChanged(cmd.ext.toLongOrNull() ?: 0L)
                    }
                }
            }
        }
    }

    /**
     * Fetches course info again on each call. The result is dropped if the stage has moved to
     * LIVING or EXERCISE in the meantime. For status 0 with live model 1 the short description and
     * an overlay are used. Music starts only when the URL differs from the current one, and the
     * music toggle is shown on only for status 0.
     */
    private fun presentNormalWhiteboard(status: Int) {
        model?.fetchLiveCourseInfo()
                ?.subscribeOn(Schedulers.io())
                ?.retry(DEFAULT_RETRY_TIMES)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.autoDispose(this@LivePresenter, DETACH)
                ?.subscribeBy(
                        onNext = {
                            Timber.d("Get live course info: $it")
                            if (it != null) {
                                if (mLivingStage == LivingStage.LIVING || mLivingStage == LivingStage.EXERCISE) {
                                    return@subscribeBy
                                }
                                val title: String
                                val desc: String
                                val scheme: String
                                val needOverlay: Boolean
                                when (status) {
                                    0 -> {
                                        title = if (!TextUtils.isEmpty(it.F_course.F_before_text)) {
                                            it.F_course.F_before_text
                                        } else {
                                            context.getString(R.string.live_known)
                                        }
                                        if (it.F_course.F_live_model == 1) {
                                            desc = context.getString(R.string.live_known_detail_short)
                                            needOverlay = true
                                        } else {
                                            desc = context.getString(R.string.live_known_detail)
                                            needOverlay = false
                                        }
                                        scheme = it.F_course.F_before_music
                                    }
                                    1 -> {
                                        title = if (!TextUtils.isEmpty(it.F_course.F_middle_text)) {
                                            it.F_course.F_middle_text
                                        } else {
                                            context.getString(R.string.whiteboard_title_middle_rest)
                                        }
                                        desc = ""
                                        scheme = it.F_course.F_middle_music
                                        needOverlay = true
                                    }
                                    2 -> {
                                        title = ""
                                        desc = ""
                                        scheme = it.F_course.F_end_music
                                        needOverlay = true
                                    }
                                    else -> {
                                        title = ""
                                        desc = ""
                                        scheme = ""
                                        needOverlay = true
                                    }
                                }
                                view?.onPresentWhiteboardScene(title, desc, needOverlay)
                                // startPlayMusic repeats this check, so either guard alone keeps
                                // the same track from restarting.
                                if (scheme != mCurrentMusicUri) {
                                    startPlayMusic(scheme)
                                }
                                mCurrSubjectId = it.F_course.F_subject
                                view?.onPresentCourseQrCode(it.F_course.F_subject, it.F_course.F_grade, it.F_course.F_qrcode)
                                if (status != 0) view?.onTogglePlayMusic(false) else view?.onTogglePlayMusic(true)
                            }
                        },
                        onError = WhiteboardCourseErrorLogger
                )
    }

    /**
     * INIT and BEFORE_LIVE both show the pre-class whiteboard. EXERCISE falls into the empty
     * branch and changes nothing here.
     */
    private fun handleLiveStage(livingStage: LivingStage) {
        Timber.d("handleLiveStage $livingStage")
        when (livingStage) {
            LivingStage.INIT,
            LivingStage.BEFORE_LIVE -> {
                presentNormalWhiteboard(0)
            }
            LivingStage.LIVING -> {
                // Resets the music player before the live scene so background music does not play
                // over the stream.
                mMediaPlayerBox.resetPlayer()
                if (noStreamLive != 2) {
                    // noStreamLive 0 shows the live scene with false and 1 shows it with true.
                    view?.onPresentLiveScene(if (noStreamLive == 1) true else false, mLiveModel)
                } else {
                    view?.onPresentLiveWithoutStreamScene()
                }
            }
            LivingStage.MIDDLE_REST -> {
                presentNormalWhiteboard(1)
            }
            LivingStage.AFTER_LIVE -> {
                Log.e("live_trace","直播结束")
                // Uploads watch time and stops the ticker, so the assessment gets the final
                // mCurrentWatchLong.
                uploadWatchLong()
                watchLongConsumer?.disposeIfNot()
                view?.onLiveAssessPresent(liveId, mCurrSubjectId, mLiveLong,mCurrentWatchLong)


            }
            else -> {
            }
        }
    }

    /**
     * Skipped once an upload has succeeded. With zero watch time, takeIf yields null, so the call
     * chain is skipped.
     */
    private fun uploadWatchLong() {
        Timber.i("upload watch long, mIsUploadWatchLong $mIsUploadWatchLong mCurrentWatchLong $mCurrentWatchLong")
        if (mIsUploadWatchLong) {
            return
        }
        model?.takeIf { mCurrentWatchLong > 0 }
                ?.uploadLiveWatchLong(mCurrentWatchLong)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeBy(
                        onNext = {
                            mIsUploadWatchLong = true
                            Timber.d("upload live watch long success.")
                        },
                        onError = UploadWatchLongErrorLogger)
    }

    /**
     * Updates that arrive while paused are dropped; onResume fetches state again. For example,
     * count 1 with isExamBegin true and not pushing gives EXERCISE. When not pushing and the
     * player is still playing outside model 3, the current stage is kept.
     */
    private fun handleLiveStatus(count: Int, isPushing: Boolean, isExamBegin: Boolean) {
        Timber.i("count: $count, isPushing: $isPushing, isExamBegin: $isExamBegin, mLivingStage: $mLivingStage")
        Timber.i("handleLiveStatus isPaused: ${isPaused}")
        if (isPaused) return

        val status: LivingStage
        if (isPushing) {
            status = LivingStage.LIVING
        } else {
            Timber.i("current live is playing: ${mLivePlayer?.isPlaying()}")
            if (mLivePlayer?.isPlaying() == true && mLiveModel != 3) {
                return
            }
            status = when {
                count == 0 -> LivingStage.BEFORE_LIVE
                count == 1 && isExamBegin -> LivingStage.EXERCISE
                count == 1 && !isExamBegin -> LivingStage.MIDDLE_REST
                else -> LivingStage.AFTER_LIVE
            }
        }
        // mLivingStage changes at once, but handleLiveStage runs later on the main thread after a
        // short delay. Repeated identical states dispatch nothing.
        if (mLivingStage != status) {
            mLivingStage = status

            stageChangeConsumer?.disposeIfNot()

            stageChangeConsumer = Observable.just(status)
                    .delay(500, TimeUnit.MICROSECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        handleLiveStage(it)
                    }
        }
    }

    /**
     * The URL is recorded before playback starts. When preparation completes, music is stopped if
     * the presenter is paused by then, or if the stage has become LIVING.
     */
    private fun startPlayMusic(musicUrl: String) {
        Timber.i("start playing music: $musicUrl")
        if (musicUrl == mCurrentMusicUri) return
        mCurrentMusicUri = musicUrl
        mMediaPlayerBox.prepareAndStartPlaying(Uri.parse(musicUrl), true) { success, _ ->
            if (isPaused) {
                stopPlayingMusic()
            }
            if (success) {
                when (mLivingStage) {
                    LivingStage.LIVING -> {
                        stopPlayingMusic()
                    }
                    else -> {}
                }
            }
        }
    }

    private fun resumePlayingMusic() {
        mMediaPlayerBox.startPlaying(ResumePlayingMusicLogger)
    }

    private fun pausePlayingMusic() {
        mMediaPlayerBox.pausePlaying(PausePlayingMusicLogger)
    }

    /**
     * Clearing the URL lets startPlayMusic and presentNormalWhiteboard start the same track again
     * later.
     */
    private fun stopPlayingMusic() =
            mMediaPlayerBox
                    .apply {
                        stopPlaying(StopPlayingMusicLogger)
                        mCurrentMusicUri = null
                    }
}
