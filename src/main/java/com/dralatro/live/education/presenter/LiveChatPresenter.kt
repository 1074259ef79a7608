/*
 * Drives the live-class chat screen. After attach it waits, configures the IM layer if needed and
 * enters the chat room. It subscribes to the model's message, limiter, teacher, ban and
 * user-status streams and passes their results to a delegate and a message adapter. Requests on
 * LiveChatModel run on the io scheduler, return on the main thread and are disposed at DETACH,
 * while adapter list changes are posted to msgHandler. Ban state is kept as two flags, and the
 * delegate is told their OR. Group selection runs a countdown that submits groupId when it ends,
 * and onDetach leaves the room and then may release IMManager.
 */
package com.dralatro.live.education.presenter

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.Group
import com.dralatro.live.education.extension.appendX
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.feature.MessageContent
import com.dralatro.live.education.feature.MessageInfo
import com.dralatro.live.education.fragment.LiveChatFragment
import com.dralatro.live.education.im.ERR_IMSDK_KICKED_BY_OTHERS
import com.dralatro.live.education.im.ERR_THIS_GROUP_DOES_NOT_EXIST
import com.dralatro.live.education.im.IMConnectElemType
import com.dralatro.live.education.im.IMException
import com.dralatro.live.education.im.IMManager
import com.dralatro.live.education.im.IMMessage
import com.dralatro.live.education.im.IMMessageFactory
import com.dralatro.live.education.im.IMMessageParser
import com.dralatro.live.education.im.IMMessageType
import com.dralatro.live.education.model.LiveChatModel
import com.dralatro.live.education.module.punch.data.GiftType
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import timber.log.Timber

/**
 * Holds one course's chat state; courseId is only handed to LiveChatModel, which every request
 * here goes through.
 */
class LiveChatPresenter(val context: Context, courseId: String)
    : Presenter() {

    companion object {

        /**
         * Milliseconds of delay, applied once in getGroupState and again in startEnterChatRoom, so
         * attach to entering the room takes about two seconds.
         */
        private const val CONNECT_CHAT_ROOM_DELAY = 1000L
        /**
         * F_responseNo value treated as success for gift, group-submit and teacher-gift replies.
         */
        private const val RESPONCENO_SUCCESS = 10000
        private const val CANT_GET_GROUP_CODE = 10451
        /**
         * Failure codes stored in state; retryClick re-runs the step that matches the stored code.
         */
        private const val STATE_GET_USER_GROUP_ERROR = 257
        private const val STATE_FETCH_GROUPS_ERROR = 258
        private const val STATE_SUBMIT_GROUP_ERROR = 259

        /**
         * Message what that handler turns into a judgeTime call.
         */
        private const val FRAG_WHAT_ENDLESS_TIME = 4096
        /**
         * Seconds passed to startCountdown for group selection; it yields 31 ticks, from 30 down
         * to 0.
         */
        private const val GROUP_SELECT_DUR = 30L        //选择分组持续时间

        /**
         * Shared by every instance: onAttach clears it and onDetach sets it, so a leave that
         * completes after another instance has attached skips the IMManager release.
         */
        private var canReleaseManager = false      //离开该界面时释放IMManager
    }

    private val model = LiveChatModel(context, courseId)

    /**
     * Created on the constructing thread's looper; it only holds the pending end of a personal
     * ban, and is cleared on each new ban and on detach.
     */
    private var timerHandler = Handler()           //倒计时Handler

    /**
     * Starts at -1, which retryClick ignores; failures set it to one of the STATE_ codes.
     */
    var state = -1                          //记录获取分组信息的状态
    /**
     * Group to submit; fetchGroups preselects the first returned group, so the countdown's end
     * still submits a real id if the user picks nothing.
     */
    var groupId = ""                        //目前分组信息

    /**
     * Whole-class ban flag; delegates only ever see it ORed with isPersonalBanned.
     */
    var isWholeBanned = false
    var isPersonalBanned = false

    /**
     * Thread on which adapter list edits run; while it is null, received and sent messages never
     * reach the adapter.
     */
    var msgHandler: Handler? = null

    /**
     * Every call goes through the nullable delegate, so nothing is delivered once onDetach clears
     * it.
     */
    interface LiveChatPresenterDelegate {   //联系chatfragment

        //课上聊天禁言
        fun onSilenceToggle(silence: Boolean, message: String?, banTimeCount: Int = 0)
        //显示老师消息
        fun showTeacherMessage(msg: SpannableStringBuilder?)
        //拉该学生进入直播课
        fun onInviteToRoom()
        //将该学生移出直播课
        fun onKickOffRoom()
        //接收到送礼物信息
        fun receiveGiftMsg(msg: MessageContent? = null, info: MessageInfo? = null)
        //显示礼物信息
        fun onShowGift(gift: GiftType?)
        //学生被强制下线
        fun onUserForceOffline()
        //老师是否允许学生选择分组
        fun shouldSelectGroup(isSuccess: Boolean, isSelect: Boolean? = null)
        //显示获取到的分组信息
        fun showGroupsDetail(isSuccess: Boolean, list: List<Group>? = null, message: String? = null)
        //选择分组的结果返回
        fun selectGroupResult(isSuccess: Boolean, groups: List<Group>? = null,
                              groupid: String? = null, message: String? = null)
        //给老师送礼的结果
        fun giveGiftForResult(isSuccess: Boolean, isUseSocreSuccess: Boolean, message: String)
        //当前的课堂房间成员人数变化
        fun onChatRoomMemberChanged(num: Long)
        //用户进入聊天室是否成功，包含重新进入聊天室
        fun onEnterChatRoom(success: Boolean)
        //倒计时
        fun Countdown(count: Int)
    }

    var delegate: LiveChatPresenterDelegate? = null

    /**
     * Set only by onLogin(false); it gates the silence report in onSilenceToggled and keeps
     * submitSelectGroup from entering a second time.
     */
    private var hasEnterChatRoom = false
    /**
     * Placeholder inserted at the start of each entry attempt.
     */
    private var connectingMessage: IMMessage? = null

    /**
     * Cleared on detach, so updates posted earlier that run later do nothing.
     */
    private var mAdapter: LiveChatFragment.Adapter? = null
    /**
     * Room badge sent with each message; an empty string is sent when it was never set.
     */
    private var mBadgeName: String? = null
    /**
     * Replaces Personal.name for sent messages and gifts when it is non-empty.
     */
    private var studentDisplayName: String? = null

    /**
     * The countdown writes the remaining seconds here and judgeTime counts it up; both pass it to
     * Countdown.
     */
    var timerCount = 0
    /**
     * Seconds of personal ban, taken from model.banTimeCount on entry or from a ban message's
     * duration.
     */
    var userBanTimeCount = 0                //用户禁言倒计时

    /**
     * Routes FRAG_WHAT_ENDLESS_TIME to judgeTime; returning true marks every message as handled,
     * including other what values.
     */
    private val handler = Handler(Handler.Callback {
        when (it.what) {
            FRAG_WHAT_ENDLESS_TIME -> {
                judgeTime()
            }
        }
        return@Callback true
    })

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Clears the shared flag so a previous instance's pending leave won't release the
        // IMManager this instance is about to use.
        LiveChatPresenter.canReleaseManager = false

        getGroupState()
    }

    /**
     * Loads the gift list, retrying up to DEFAULT_RETRY_TIMES. On a success reply it passes
     * model.giftType to the delegate, not the reply itself; errors are only logged.
     */
    private fun fetchAllGift() {
        model.fetchAllGift()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(LiveBasePresenter.DEFAULT_RETRY_TIMES)
                .autoDispose(this, PresenterLifecycle.Event.DETACH)
                .subscribeBy(onError = {
                    Timber.d("fetchAllGift:${it.printStackTrace()}")
                }, onNext = {
                    Timber.d("fetchAllGift:$it")
                    if(it != null && it.F_responseNo == RESPONCENO_SUCCESS) {
                        delegate?.onShowGift(model.giftType)
                    }
                })
    }

    /**
     * Room entry is posted CONNECT_CHAT_ROOM_DELAY after IM configuration finishes, or at once if
     * IM is already configured. The stream subscriptions and gift fetch below start straight away
     * without waiting for either.
     */
    fun startEnterChatRoom(context: Context){
        if (!IMManager.isConfig()) {
            IMManager.config(context.applicationContext) {
                Timber.i("im config completed.")
                mHandler.postDelayed({
                    enterChatRoom()
                }, CONNECT_CHAT_ROOM_DELAY)
            }
        } else {
            mHandler.postDelayed({
                enterChatRoom()
            }, CONNECT_CHAT_ROOM_DELAY)
        }

        // Streams are observed before the delayed entry runs.
        subscribeChatRoom()
        fetchAllGift()
    }

    //倒计时控制
    fun judgeTime(){
        // Counts up by one per FRAG_WHAT_ENDLESS_TIME message; only the 30th call submits groupId,
        // and later calls only report the count.
        timerCount++
        if(timerCount == 30){
            submitSelectGroup(groupId)
        }

        delegate?.Countdown(timerCount)
    }

    /**
     * The new Handler uses the calling thread's looper. This is also what retryClick runs for
     * STATE_GET_USER_GROUP_ERROR.
     */
    private fun getGroupState(){
        //延时后进入聊天室
        Handler().postDelayed(Runnable {
            startEnterChatRoom(context)
        }, CONNECT_CHAT_ROOM_DELAY)
    }

    //获取分组信息，并开始选择分组的倒计时
    private var countdownConsumer: Disposable? = null
    /**
     * Fetches groups with retries; an error sets STATE_FETCH_GROUPS_ERROR for retryClick. A
     * non-empty list replaces any running countdown, preselects the first group and starts a new
     * countdown. An empty list only reports a message and leaves a running countdown alone.
     */
    private fun fetchGroups() {
        model.fetchGroups()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(LiveBasePresenter.DEFAULT_RETRY_TIMES)
                .autoDispose(this, PresenterLifecycle.Event.DETACH)
                .subscribeBy(onError = {
                    state = STATE_FETCH_GROUPS_ERROR

                    delegate?.showGroupsDetail(false)
                }, onNext = {
                    if (!it.F_data.isEmpty())
                        countdownConsumer?.disposeIfNot()

                    if (it.F_data.isEmpty()) {
                        delegate?.showGroupsDetail(true, message = "未获取到分组信息")
                    } else {
                        // Ticks report the remaining seconds (30, 29 … 0), and completion submits
                        // whatever groupId holds at that moment.
                        countdownConsumer = startCountdown(GROUP_SELECT_DUR, { count ->
                            timerCount = count.toInt()
                            delegate?.Countdown(timerCount)
                        }, {
                            submitSelectGroup(groupId)
                        })
                        groupId = it.F_data.get(0).group_id
                        delegate?.showGroupsDetail(true, it.F_data)
                    }
                })
    }

    /**
     * Delegate and adapter are cleared first so late callbacks reach nothing. The leave call has
     * no autoDispose, so it keeps running after detach and decides about the release once it
     * completes.
     */
    override fun onDetach() {
        super.onDetach()

        delegate = null
        model.stopChatRoomMemberPolling()
        mAdapter = null
        timerHandler.removeCallbacksAndMessages(null)

        IMManager.releaseTag = true
        // The release only goes ahead if no instance attaches before the leave completes.
        canReleaseManager = true
        model.leaveChatRoom().subscribeOn(Schedulers.io())
                .subscribeBy(onError = {
                    Timber.e("leave chat room failed: $it")
                }, onComplete = {
                    Timber.i("leave chat room success.")
                    if (canReleaseManager)
                        IMManager.release {
                            Timber.i("release IMManager complete")
                        }
                })
    }

    fun setupMessageAdapter(adapter: LiveChatFragment.Adapter) {
        mAdapter = adapter
    }

    //切换消息过滤
    fun setFilterEnabled(enabled: Boolean) {
        // Does nothing when the value is unchanged. Otherwise it rebuilds the adapter list from
        // model.filterMessageList or model.messagesList on msgHandler's thread. Removing what 2
        // before sending it leaves only one queued.
        Timber.i("setFilterEnabled enabled: $enabled")
        if (model.filterMessageEnabled == enabled) {
            return
        }
        model.filterMessageEnabled = enabled

        msgHandler?.apply {
            removeMessages(2)
            sendEmptyMessage(2)
            post {
                mAdapter?.let {
                    it.messageList.clear()
                    if (enabled) {
                        it.messageList.addAll(model.filterMessageList)
                    } else {
                        it.messageList.addAll(model.messagesList)
                    }
                    it.notifyDataSetChanged()
                }
            }
        }
    }

    fun retryClick(){

        // Re-runs the step that failed; the initial -1 or any other value does nothing, and state
        // is not reset here.
        when(state){
            STATE_GET_USER_GROUP_ERROR ->{
                getGroupState()
            }
            STATE_FETCH_GROUPS_ERROR ->{
                fetchGroups()
            }
            STATE_SUBMIT_GROUP_ERROR ->{
                submitSelectGroup(groupId)
            }
        }
    }

    /* 学生分组上报 */
    fun submitSelectGroup(groupid: String) {

        // Stores the id and stops the countdown first, so its completion can't submit a second
        // time. On success it reports model.groups and enters the chat room if not yet entered. A
        // network error and a server rejection both set STATE_SUBMIT_GROUP_ERROR and report the
        // error's or the server's message.
        groupId = groupid
        countdownConsumer?.disposeIfNot()
        model.selectGroup(groupid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(LiveBasePresenter.DEFAULT_RETRY_TIMES)
                .autoDispose(this, PresenterLifecycle.Event.DETACH)
                .subscribeBy(onError = {
                    state = STATE_SUBMIT_GROUP_ERROR

                    delegate?.selectGroupResult(false, null, groupid, it.message)
                }, onNext = {
                    if (it.F_responseNo == RESPONCENO_SUCCESS) {
                        delegate?.selectGroupResult(true, model.groups, groupid)

                        //分组选择成功后，进入聊天室
                        if (!hasEnterChatRoom) {
                            startEnterChatRoom(context)
                        }
                    } else {
                        state = STATE_SUBMIT_GROUP_ERROR
                        //未进入聊天室
                        delegate?.selectGroupResult(false, null, groupid, it.F_responseMsg)
                    }
                })
    }

    /**
     * 送老师礼物
     */
    fun giveTeacherGift(lessonId: String = "") {
        // Uses studentDisplayName when it is non-empty, else Personal.name. A network error gives
        // (false, false, text); a server rejection gives (true, false, F_responseMsg); success
        // gives (true, true, "") and logs a statistics event only when lessonId is non-empty.
        model.getTeacherGift(if (studentDisplayName != null && studentDisplayName!!.isNotEmpty()) studentDisplayName!! else Personal.name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(LiveBasePresenter.DEFAULT_RETRY_TIMES)
                .autoDispose(this, PresenterLifecycle.Event.DETACH)
                .subscribeBy(onError = {
                    delegate?.giveGiftForResult(false, false, "网络请求失败，请稍后重试")
                }, onNext = {
                    if (it.F_responseNo == RESPONCENO_SUCCESS) {
                        if (lessonId.isNotEmpty()){
                            //客户端统计
                            ClientStatisticsManager.onEvent(context, JSONObject().apply {
                                put(Key.PAGE_NAME, Page.LIVE)
                                put(Key.EVEBT_LABEL, "直播间赠送礼物")
                                put(Key.EVEBT_ID, "直播间赠送礼物")
                            }, JSONObject().apply {
                                put(Key.LESSON_ID, lessonId)
                            })
                        }
                        delegate?.giveGiftForResult(true, true, "")
                    } else {
                        delegate?.giveGiftForResult(true, false, it.F_responseMsg)
                    }
                })
    }

    /**
     * Sends without retries. For an IMException, codes 10010 and 80001 map to their string
     * resources and other codes use desc; any other error gets a generic string. Each emitted
     * message is appended at the end of the adapter list, callback(true) fires on completion, and
     * model is returned.
     */
    fun sendMessage(content: Editable, callback: ((Boolean, String?) -> Unit)?): LiveChatModel {
        model.sendMessage(parseContent(content))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this, PresenterLifecycle.Event.DETACH)
                .subscribeBy(onError = {
                    Timber.e("send message failed, $it")
                    callback?.invoke(false, if (it is IMException) {
                        when(it.code){
                            10010 -> context.getString(R.string.send_message_failure_group_drop)
                            80001 -> context.getString(R.string.contain_invalid_char)
                            else -> it.desc
                        }
                    } else {
                        context.getString(R.string.send_message_undefine_failed)
                    })
                }, onComplete = {
                    callback?.invoke(true, null)
                }, onNext = { message ->
                    msgHandler?.apply {
                        post {
                            mAdapter?.apply {
                                val size = messageList.size
                                messageList.add(size, message)
                                notifyItemInserted(size)
                            }
                        }
                        // Drops any queued what-1 message before sending one, so a burst of sends
                        // leaves a single one pending.
                        removeMessages(1)
                        sendEmptyMessage(1)
                    }
                })

        return model
    }

    //全体禁言状态切换
    fun onSilenceToggled(silence: Boolean) {
        // Recorded even before entry, and onLogin(false) reports it once the room is entered.
        isWholeBanned = silence

        if (hasEnterChatRoom) {
            delegate?.onSilenceToggle(isWholeBanned || isPersonalBanned, "", userBanTimeCount)
        }
    }

    //deal with the way that enter chat room
    internal fun onLogin(retry: Boolean) {
        // With retry it calls enterChatRoom again. Otherwise it marks the room entered and pushes
        // the combined silence state, which may have changed during entry, then reports success.
        Timber.i("onLogin, retry: $retry")
        if (retry) {
            enterChatRoom()
        } else {
            hasEnterChatRoom = true
            delegate?.apply {
                onSilenceToggle(isWholeBanned || isPersonalBanned, "", userBanTimeCount)
                onEnterChatRoom(true)
            }
        }
    }

    //enter chat room
    fun enterChatRoom(): LiveChatModel {
        // A connecting placeholder is inserted before the request, and each attempt adds another.
        // Kicked-by-others re-enters through onLogin(true); a missing group inserts a plain
        // failure and other errors a failure with retry, both reporting false. On completion a
        // banTimeCount of 120 gives userBanTimeCount 120 and isPersonalBanned true, while 0 clears
        // it.
        connectingMessage = IMMessageFactory.createMessage(
                context.getString(R.string.chatroom_connecting),
                IMConnectElemType.CONNECTING
        )
        model.insertMessage(connectingMessage!!)
        model.enterChatRoom()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this, PresenterLifecycle.Event.DETACH)
                .subscribeBy(onError = {
                    Timber.e("enterChatRoom and enter chat room failed, ${it.localizedMessage}")
                    if (it is IMException && it.code == ERR_IMSDK_KICKED_BY_OTHERS) {
                        Timber.e("user has been kicked by other when it's offline")
                        onLogin(true)
                    } else if (it is IMException && it.code == ERR_THIS_GROUP_DOES_NOT_EXIST) {
                        Timber.e("this chat room has been disband")
                        model.insertMessage(IMMessageFactory.createMessage(
                                context.getString(R.string.this_group_does_not_exist),
                                IMConnectElemType.FAILURE
                        ))
                        delegate?.onEnterChatRoom(false)
                    } else {
                        Timber.e("unknown error, $it")
                        model.insertMessage(IMMessageFactory.createMessage(
                                context.getString(R.string.connect_chat_server_fail),
                                IMConnectElemType.FAILURE_WITH_RETRY
                        ))
                        delegate?.onEnterChatRoom(false)
                    }

                }, onComplete = {
                    userBanTimeCount = model.banTimeCount
                    isPersonalBanned = model.banTimeCount > 0
                    Timber.i("enterChatRoom and enter char room success.")
                    model.insertMessage(IMMessageFactory.createMessage(
                            context.getString(R.string.connect_chat_server_success),
                            IMConnectElemType.CONNECTED
                    ))
                    onLogin(false)
                })
        return model
    }

    private fun subscribeChatRoom() {
        try {
            // Sets up five model streams disposed at DETACH; the try covers only their setup, not
            // errors from later emissions.
            model.newMessagePublisher
                    .map {
                        val messages = mutableListOf<IMMessage>()
                        it.forEach { message ->
                            var returnValue = true
                            // Filtering applies when the user enabled it or the whole class is
                            // banned; other message types always pass.
                            if (model.filterMessageEnabled || isWholeBanned) {
                                when (message.type) {
                                    //对于是普通消息，则是其他人发的消息需要过滤
                                    IMMessageType.NORMAL -> {
                                        if (!(message.isTeacher || message.isSelf)) {
                                            returnValue = false
                                        }
                                    }
                                    //对于是时间戳，是最近的一条消息，则不需要显示，其他情况可以通过
                                    IMMessageType.TIMESTAMP -> {
                                        // Dropped only when it sits at the last index. With an
                                        // empty messagesList indexOf gives -1, which equals
                                        // lastIndex -1, so it is dropped. In a non-empty list that
                                        // lacks it, -1 differs from lastIndex and it is kept.
                                        val indexOf = model.messagesList.indexOf(message)
                                        val lastIndex = model.messagesList.size - 1
                                        if (indexOf == lastIndex) {
                                            returnValue = false
                                        }
                                    }
                                    else -> {}
                                }
                            }

                            if (returnValue) {
                                messages.add(message)
                            }
                        }
                        return@map messages
                    }.subscribeOn(Schedulers.newThread())
                    .autoDispose(this, PresenterLifecycle.Event.DETACH)
                    .subscribeBy(onNext = { messages ->
                        val msgSize = messages.size
                        msgHandler?.post {
                            mAdapter?.apply {
                                val start = messageList.size
                                synchronized(locker) {
                                    messageList.addAll(messages)
                                }
                                notifyItemRangeInserted(start, msgSize)
                            }
                        }
                    })

            // When unfiltered, keeps only the last remainNum adapter items. For example, 120 items
            // with remainNum 100 copy indices 20..119; the filtered view is left as it is.
            model.messageLimiter
                    .autoDispose(this, PresenterLifecycle.Event.DETACH)
                    .subscribeBy(onNext = { remainNum ->
                        Timber.d("message limiter fired, remainNum $remainNum")
                        if (!model.filterMessageEnabled) {
                            msgHandler?.post {
                                mAdapter?.apply {
                                    synchronized(locker) {
                                        val newRemainArray = arrayOfNulls<IMMessage>(remainNum)
                                        System.arraycopy(messageList.toTypedArray(),
                                                messageList.size - remainNum, newRemainArray, 0, remainNum)
                                        messageList.clear()
                                        messageList.addAll(newRemainArray.filterNotNull())
                                    }
                                    notifyDataSetChanged()
                                }
                            }
                        }
                    })

            // Parsed teacher text is shown with an AbsoluteSizeSpan of 16 in dip units.
            model.teacherMessageNotifier
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDispose(this, PresenterLifecycle.Event.DETACH)
                    .subscribeBy(onNext = { message ->
                        Timber.i("receive teacher  message: $message")
                        val display = SpannableStringBuilder()
                        display.appendX(IMMessageParser.parse(context, message),
                                AbsoluteSizeSpan(16, true),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        delegate?.showTeacherMessage(display)
                    })

            model.banNotifier
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDispose(this, PresenterLifecycle.Event.DETACH)
                    .subscribeBy(onNext = {
                        Timber.i("receive group chat ban message: $it")
                        when (it.messageType) {
                            1 -> {      //个人禁言
                                // A null contentBody is ignored. The release timer is cleared
                                // first, so only the latest ban's release runs; duration 60 lifts
                                // it after 60000 ms. The release reports only the whole-class
                                // state with secondlyDescription and leaves userBanTimeCount
                                // unchanged.
                                if (it.contentBody != null) {
                                    userBanTimeCount = it.contentBody.duration.toInt()
                                    isPersonalBanned = userBanTimeCount > 0

                                    val ban = it.contentBody
                                    delegate?.onSilenceToggle(true, ban.description, userBanTimeCount)

                                    timerHandler.removeCallbacksAndMessages(null)
                                    timerHandler.postDelayed({
                                        Timber.i("release personal ban, isWholeBanned:$isWholeBanned")
                                        isPersonalBanned = false
                                        delegate?.onSilenceToggle(isWholeBanned, ban.secondlyDescription, userBanTimeCount)
                                    }, ban.duration * 1000)
                                }
                            }
                            100 -> {    //全体禁言
                                Timber.d("receive enable silence message")
                                // Sets the whole-class flag and reports the OR, so a running
                                // personal ban stays in effect.
                                isWholeBanned = true
                                delegate?.onSilenceToggle(isWholeBanned || isPersonalBanned, "", userBanTimeCount)
                            }
                            101 -> {    //取消全体禁言
                                Timber.d("receive disable silence message")
                                // Clearing the whole-class flag keeps the user silent if a
                                // personal ban is still active.
                                isWholeBanned = false
                                delegate?.onSilenceToggle(isWholeBanned || isPersonalBanned, "", userBanTimeCount)
                            }
                            10000 -> {     //拉进教室
                                delegate?.onInviteToRoom()
                            }
                            10001 -> {      //移出教室
                                delegate?.onKickOffRoom()
                            }
                            9999 -> {      //送礼物
                                Timber.d("receive gift msg $it")
                                delegate?.receiveGiftMsg(it.messageContent, it.studentInfo)
                            }
                        }
                    })

            model.userStatusNotifier
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDispose(this, PresenterLifecycle.Event.DETACH)
                    .subscribeBy(onError = {
                        Timber.e("user status notified error, $it")
                    }, onNext = {
                        if (it == 2) {
                            Timber.i("use has been kicked by other device.")
                            delegate?.onUserForceOffline()
                        } else if (it == 1) {
                            Timber.e("userSig is expired.")
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateBadgeName(badgeName: String) {
        this.mBadgeName = badgeName
    }

    fun onStudentDisplayNameChange(name: String) {
        studentDisplayName = name
    }

    private fun parseContent(content: Editable): IMMessage {

        val head = Personal.avatar
        // Name falls back to Personal.name when the display name is null or empty, and the badge
        // falls back to an empty string.
        val name = if (studentDisplayName != null && studentDisplayName!!.isNotEmpty()) {
            studentDisplayName!!
        } else {
            Personal.name
        }
        val liveRoomName = if (mBadgeName != null) {
            mBadgeName!!
        } else {
            ""
        }

        Timber.d("parse message: $content, avatar $head, nickname $name")
        return IMMessageFactory.createMessage(content, name, head, liveRoomName)
    }

    /**
     * Emits 0..duration once a second on the main thread, starting immediately, and onTick gets
     * duration minus the value. For duration 30 that is 31 ticks from 30 to 0, with completion
     * after about 30 seconds. The returned Disposable lets callers stop it early.
     */
    internal fun startCountdown(duration: Long,
                                onTick: ((Long) -> Unit)? = null,
                                onComplete: () -> Unit): Disposable =
            Observable.intervalRange(0, duration + 1, 0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDispose(this, PresenterLifecycle.Event.DETACH)
                    .subscribeBy(onComplete = onComplete,
                            onNext = { onTick?.invoke(duration - it) })
}
