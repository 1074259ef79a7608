/*
 * Runs the chat side of a live class: it logs in to the IM server with a signature fetched for the
 * current live room, rejoins that room's chat group, and then listens to the IM message stream.
 * Incoming batches go into two in-memory lists. One holds every message; the other is a filtered
 * view that keeps only the user's own and the teacher's normal messages, plus all other message
 * types. Time tip messages are inserted at five-minute gaps, and new batches are re-published
 * through newMessagePublisher. The paging methods read whichever list filterMessageEnabled
 * selects; enterChatRoom must complete before incoming messages are kept, and leaveChatRoom undoes
 * it.
 */
package com.dralatro.live.education.model

import android.content.Context

import com.dralatro.live.education.R
import com.dralatro.live.education.apis.InterativeLiveApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.data.Group
import com.dralatro.live.education.data.Groups
import com.dralatro.live.education.data.UserGroup
import com.dralatro.live.education.extension.retryDelay
import com.dralatro.live.education.feature.LiveChatBan
import com.dralatro.live.education.im.IMCallBack
import com.dralatro.live.education.im.IMConversation
import com.dralatro.live.education.im.IMException
import com.dralatro.live.education.im.IMGroupManager
import com.dralatro.live.education.im.IMManager
import com.dralatro.live.education.im.IMMessage
import com.dralatro.live.education.im.IMMessageFactory
import com.dralatro.live.education.im.IMMessageStatus
import com.dralatro.live.education.im.IMMessageType
import com.dralatro.live.education.module.punch.api.PunchApi
import com.dralatro.live.education.module.punch.data.GiftType
import com.dralatro.live.education.module.punch.data.GiftTypes
import com.dralatro.live.education.presenter.LivePresenter

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import timber.log.Timber

class LiveChatModel(context: Context, val courseId: String) : Model(context) {

    companion object {
        // 消息条数上限
        private const val MESSAGE_LIMIT_NUM = 500
        // 超出消息条数上限之后 需要留下的消息条数
        private const val MESSAGE_REMAIN_NUM = 50
        // 消息分组间隔时间
        private const val MESSAGE_GROUP_INTERVAL = 5 * 60 * 1000L

        /**
         * Lives in the companion object, so a single lock is shared by every LiveChatModel
         * instance; it guards changes to messageList and filterMessages.
         */
        private val locker = Any()
    }

    /**
     * Cached by fetchGroups from the server's F_data; null until that call has emitted.
     */
    var groups: List<Group>? = null

    // 禁言时长
    var banTimeCount = 0

    // 聊天室id
    private var mChatRoomId: String? = null

    // 当前聊天室会话
    private var conversation: IMConversation? = null

    /**
     * Set to true only when enterChatRoom completes and back to false when leaveChatRoom
     * completes; the message listener drops every batch while it is false.
     */
    private var hasEnterChatRoom = false

    /**
     * Handle of the member-count poll, disposed by stopChatRoomMemberPolling or by the 10010 error
     * branch.
     */
    private var chatRoomMemberPolling: Disposable? = null

    /**
     * Listener on IMManager.messageNotifier; replaced on each enter and cleared on leave so
     * batches are not appended twice.
     */
    private var messageSubscription: Disposable? = null

    // 上次插入时间提示时的消息时间戳 用于消息分组
    private var newestTimestamp: Long? = null

    // 所有的消息
    private val messageList = mutableListOf<IMMessage>()
    // 过滤之后 用于展示的消息
    private val filterMessages = mutableListOf<IMMessage>()

    // 消息过滤开关
    var filterMessageEnabled = false

    // 发消息间隔时间
    private var sendMsgInterval = 10

    /**
     * Emits each batch after it has been stored, choosing the batch that matches the filter mode
     * at that moment.
     */
    private val newMessageSubject = PublishSubject.create<Array<IMMessage>>()
    /**
     * Emits how many messages remain after a reset: 0 when silence replaces the list,
     * MESSAGE_REMAIN_NUM after trimming.
     */
    private val messageLimitSubject = PublishSubject.create<Int>()

    val userStatusNotifier: Observable<Int>
        get() = IMManager.userStatusNotifier

    val newMessagePublisher: Observable<Array<IMMessage>>
        get() = newMessageSubject

    val banNotifier: Observable<LiveChatBan>
        get() = IMManager.banNotifier

    val teacherMessageNotifier: Observable<IMMessage>
        get() = IMManager.messageTeacherNotifier

    val messagesList: List<IMMessage>
        get() = messageList

    val filterMessageList: List<IMMessage>
        get() = filterMessages

    /**
     * The cast hides onNext, so callers can only subscribe.
     */
    val messageLimiter
        get() = messageLimitSubject as Observable<Int>

    private fun loginChatServer(): Observable<Unit> {
        Timber.i("loginChatServer")

        // A uid of 0 is treated as not logged in and fails the whole chain before any request is
        // made.
        val uid = Personal.uid.toInt()
        if (uid == 0) {
            return Observable.error(Exception("login chat server failed, uid is null."))
        }

        Timber.d("current loginUser: ${IMManager.getLoginUser()}")
        // With no live room id, room info is not fetched, so mChatRoomId keeps its old value; if
        // it was never set, enterChatRoom then fails with its null-groupId error.
        if (LivePresenter.liveRoomId.isEmpty()) {
            return Observable.just(Unit)
        }

        // The room info's side effects (room id, send interval, ban time, membership) are applied
        // before its user_sig is used for login.
        return InterativeLiveApis.server.requestChatRoomInfo(LivePresenter.liveRoomId)
                .doOnNext {
                    mChatRoomId = it.chatroom_id
                    sendMsgInterval = it.send_message_interval
                    banTimeCount = it.imblock_status.groupNoSpeakingTime
                    Personal.plus.value = it.membership.membership_status
                }
                .map { it.user_sig }
                .concatMap { userSig ->
                    Timber.d("useSig1: $userSig")
                    // Three cases: nobody logged in uses the signature; a different user logged in
                    // is logged out first and then uses it; the same user yields an empty string,
                    // which the next step reads as skip login.
                    if (IMManager.getLoginUser().isNotEmpty()) {
                        Timber.d("is current user login: ${IMManager.isUserLogin(uid.toString())}")
                        if (!IMManager.isUserLogin(uid.toString())) {
                            IMManager.logout().map { userSig }
                        } else {
                            Observable.just("")
                        }
                    } else {
                        Observable.just(userSig)
                    }
                }
                .concatMap {
                    Timber.d("useSig2: $it")
                    // The empty string from the previous step means already logged in as this uid,
                    // so a plain Unit is emitted instead.
                    if (it.isNotEmpty()) {
                        IMManager.login(Personal.uid, it)
                    } else {
                        Observable.just(Unit)
                    }
                }
    }

    private fun logoutChatServer() : Observable<Unit> {
        Timber.i("logoutChatServer")
        return if (IMManager.getLoginUser().isNotEmpty()) {
            IMManager.logout()
        } else {
            Observable.just(Unit)
        }
    }

    /**
     * Disposing the previous subscription first keeps a repeated enterChatRoom from attaching a
     * second listener.
     */
    private fun onEnterChatRoom() {
        messageSubscription?.dispose()
        messageSubscription = IMManager.messageNotifier
                .map { messages ->
                    Timber.d("onNewMessage, hasEnterChatRoom: $hasEnterChatRoom groupId: $mChatRoomId")
                    val groupId = mChatRoomId
                    // This runs from the inner chain's completion, before enterChatRoom's outer
                    // doOnComplete sets hasEnterChatRoom, so batches arriving in that gap are
                    // discarded.
                    if (hasEnterChatRoom && !groupId.isNullOrEmpty()) {
                        val ms = messages.filter { it.groupId == mChatRoomId }.toTypedArray()

                        if (ms.isNotEmpty()) {
                            // The unfiltered list is resolved first and the filtered one second;
                            // both calls read and move the same newestTimestamp.
                            val list = resolveNewMessage(ms, false)
                            val filterList = resolveNewMessage(ms, true)
                            synchronized(locker) {
                                this@LiveChatModel.messageList.addAll(list)
                                this@LiveChatModel.filterMessages.addAll(filterList)
                            }

                            // Only the batch for the current mode is passed downstream, though
                            // both lists have already grown.
                            return@map if (this@LiveChatModel.filterMessageEnabled) {
                                filterList
                            } else {
                                list
                            }
                        }
                    }
                    return@map emptyArray<IMMessage>()
                }
                .subscribeBy(onError = {
                    Timber.e("message notifier error, $it")
                    it.printStackTrace()
                }, onNext = { messages ->
                    if (messages.isEmpty()) {
                        return@subscribeBy
                    }

                    // 全体禁言，抛弃历史消息，只展示禁言消息
                    if (messages.first().isSilenceEnabled) {
                        synchronized(locker) {
                            this.messageList.clear()
                            this.messageList.addAll(messages)
                        }
                        this.messageLimitSubject.onNext(0)
                    } else {
                        // The size is read after the batch was appended. For example, at 520
                        // entries the last 50 (indices 470 to 519) are kept; filterMessages is not
                        // trimmed here.
                        val size = this.messageList.size
                        if (size >= MESSAGE_LIMIT_NUM) {
                            Timber.d("message size reach limit, current size $size limit $MESSAGE_LIMIT_NUM")
                            synchronized(locker) {
                                // arrayOfNulls yields a nullable array, so filterNotNull is needed
                                // before adding the entries back.
                                val result = arrayOfNulls<IMMessage>(MESSAGE_REMAIN_NUM)
                                val tmp = this.messageList.toTypedArray()
                                System.arraycopy(tmp, this.messageList.size - MESSAGE_REMAIN_NUM,
                                        result, 0, MESSAGE_REMAIN_NUM)
                                this.messageList.clear()
                                this.messageList.addAll(result.filterNotNull())
                            }
                            Timber.d("reduce message list with new size ${this.messageList.size}")
                            this.messageLimitSubject.onNext(MESSAGE_REMAIN_NUM)
                        }
                    }

                    this.newMessageSubject.onNext(messages)
                })
    }

    /**
     * Order: login, then leave the group if it is already joined, join it again, keep its
     * conversation for sendMessage, and start the listener; the Unit from joinGroup is what
     * callers receive.
     */
    fun enterChatRoom(): Observable<Unit> {
        Timber.i("enter chat room")

        return loginChatServer()
                .concatMap {
                    Timber.d("login chat server success")
                    val groupId = mChatRoomId
                    if (!groupId.isNullOrEmpty()) {
                        IMGroupManager.isGroupJoin(groupId)
                                .concatMap {
                                    Timber.d("is group join: $it")
                                    if (it) {
                                        IMGroupManager.leaveGroup(groupId)
                                    } else {
                                        Observable.just(Unit)
                                    }
                                }
                                .concatMap {
                                    Timber.d("join group")
                                    IMGroupManager.joinGroup(groupId)
                                }
                                .doOnNext {
                                    Timber.d("retain conversation")
                                    this.conversation = IMManager.getConversation(groupId)
                                }
                                .doOnComplete {
                                    Timber.d("onEnterChatRoom")
                                    this.onEnterChatRoom()
                                }
                    } else {
                        // Reached when room info was skipped because the live room id was empty,
                        // or when the server returned no chatroom id.
                        Observable.error(Exception("could not join group, groupId is null."))
                    }
                }
                .doOnComplete {
                    hasEnterChatRoom = true
                }
    }

    /**
     * Leaves the group and then logs out. The flag and the listener are reset only on completion,
     * so on error both stay active.
     */
    fun leaveChatRoom(): Observable<Unit> {
        Timber.i("leave chat room")
        val groupId = mChatRoomId

        return (if (!groupId.isNullOrEmpty()) {
            IMGroupManager.leaveGroup(groupId)
                    .concatMap { logoutChatServer() }
        } else {
            Observable.error(Exception("could not leave group, groupId is null."))
        }).doOnComplete {
            hasEnterChatRoom = false
            messageSubscription?.dispose()
            messageSubscription = null
        }
    }

    /**
     * Emits, in list order, up to pageSize messages whose timestamp is strictly greater than
     * timestamp. For example, with [10,20,30,40], timestamp 20 and pageSize 1, index becomes 2 and
     * the result is [30].
     */
    fun getMessagesForward(timestamp: Long, pageSize: Int): Observable<List<IMMessage>> {
        return Observable.create<List<IMMessage>> {
            val ms = if (this@LiveChatModel.filterMessageEnabled) {
                this@LiveChatModel.filterMessages
            } else {
                this@LiveChatModel.messageList
            }

            // Shortcut for a first page: the live list itself is emitted. onComplete leaves the
            // emitter disposed, so the emission at the end is then skipped.
            if (timestamp == 0L && ms.size < pageSize && !it.isDisposed) {
                it.onNext(ms)
                it.onComplete()
            }

            // If no message is newer, index stays at ms.size and an empty list is emitted.
            val result = mutableListOf<IMMessage>()
            // 查找指定时间戳之后的消息
            var index = ms.size
            for ((i, m) in ms.withIndex()) {
                if (m.timestamp > timestamp) {
                    index = i
                    break
                }
            }
            for (i in index until ms.size) {
                if (result.size < pageSize) {
                    result.add(ms[i])
                }
            }

            if (!it.isDisposed) {
                it.onNext(result)
                it.onComplete()
            }
        }
    }

    /**
     * Get messages backward.
     *
     * 查询前驱消息
     *
     * @param[timestamp] timestamp of chat message, the query will start from this message.
     *
     * @param[pageSize] the pageSize of query result.
     *
     * @return the list of message.
     */
    fun getMessagesBackward(timestamp: Long, pageSize: Int): Observable<List<IMMessage>> {
        // A timestamp of -1 asks for the newest page. For example, with [10,20,30,40,50],
        // timestamp 40 and pageSize 2, the scan stops at 30, collects [30,20] and reverses it to
        // [20,30].
        return Observable.create {
            val ms = if (this@LiveChatModel.filterMessageEnabled) {
                this@LiveChatModel.filterMessages
            } else {
                this@LiveChatModel.messageList
            }
            val result = mutableListOf<IMMessage>()
            // When the list is shorter than a page, only the -1 request gets everything; any other
            // timestamp gets an empty list.
            if (ms.size < pageSize) {
                if (timestamp == -1L) {
                    result.addAll(ms)
                }
            } else {
                // 带上时间戳，查询更早之前的消息
                // 不带时间戳，查询最新的消息
                if (timestamp != -1L) {
                    // 查找消息列表中指定时间戳的消息位置，然后重新查找
                    var index = -1
                    for ((i, m) in ms.withIndex().reversed()) {
                        if (m.timestamp < timestamp) {
                            // 这里查询到了时间戳
                            index = i
                            break
                        }
                    }
                    Timber.d("index: $index result.size: ${result.size} pageSize: $pageSize")
                    // If no earlier message exists, index stays -1, the range from -1 down to 0 is
                    // empty, and nothing is added.
                    for (i in index downTo 0) {
                        if (result.size < pageSize) {
                            result.add(ms[i])
                        }
                    }
                    Timber.d("before reverse, size: ${result.size}")
                    result.reverse()
                    Timber.d("after reverse, size: ${result.size}")
                } else {
                    val size = ms.size
                    val start = size - pageSize

                    Timber.d("size: $size start: $start")
                    // subList returns a view of the live list, e.g. size 5 and pageSize 2 gives
                    // indices 3 and 4.
                    result.addAll(ms.subList(start, size))
                }
            }

            if (!it.isDisposed) {
                it.onNext(result)
                it.onComplete()
            }
        }
    }

    fun sendMessage(message: IMMessage): Observable<IMMessage> {
        // Resolved at call time, before sending, so a time tip may be created and newestTimestamp
        // moved even if the send later fails.
        val messages = resolveNewMessage(arrayOf(message), filterMessageEnabled)
        return if (conversation != null) {
            Observable.create<IMMessage> { emitter ->
                conversation?.sendMessage(message, object : IMCallBack {
                    override fun onSuccess() {
                        if (!emitter.isDisposed) {
                            // On success the tip (if any) and the message are emitted one by one,
                            // and doOnNext appends each to both lists whatever the filter mode.
                            messages.forEach(emitter::onNext)
                            emitter.onComplete()
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        Timber.e("send message fail, code=$code, msg=$msg")
                        // Error code 10017 gets its own text; any other code falls back to the
                        // server message, or an empty string.
                        var errorMessage = when (code) {
                            10017 -> "你已经被禁言或者被拉入黑名单"

                            else -> msg ?: ""
                        }

                        // This server message overrides the text for any code.
                        if (msg.equals("group has been shut up")) {
                            errorMessage = "聊天室为禁言状态"
                        }
                        // The message object is marked as failed before the error is raised, so
                        // holders of it can show the state.
                        message.status = IMMessageStatus.SENT_FAIL
                        if (!emitter.isDisposed) {
                            emitter.onError(IMException(code, errorMessage))
                        }
                    }
                })
            }.doOnNext {
                synchronized(locker) {
                    this.messageList.add(it)
                    this.filterMessages.add(it)
                }
            }
        } else {
            // Raised when enterChatRoom has not yet stored a conversation.
            Observable.error(IMException(-1,
                    context.getString(R.string.send_message_error_conversation_is_null)))
        }
    }

    /**
     * Appends without time tips or trimming. The filtered list gets it unless it is a normal
     * message from someone other than the user or the teacher, and subscribers always receive it
     * whatever the filter mode.
     */
    fun insertMessage(message: IMMessage) {
        synchronized(locker) {
            this.messageList.add(message)

            if (message.type == IMMessageType.NORMAL) {
                if (message.isSelf || message.isTeacher) {
                    this.filterMessages.add(message)
                } else {}
            } else {
                this.filterMessages.add(message)
            }
        }

        Timber.d("publish new message($message) with msgPublisher($newMessageSubject)")
        newMessageSubject.onNext(arrayOf(message))
    }

    /**
     * Removes the first equal entry from each list. It returns that entry's former index in the
     * list for the current mode, or -1 if it was absent there.
     */
    fun removeMessage(message: IMMessage): Int {
        var indexOf = -1
        var indexOfFilter = -1

        synchronized(locker) {
            indexOf = this.messageList.indexOf(message)
            if (indexOf != -1) {
                this.messageList.removeAt(indexOf)
            }

            indexOfFilter = this.filterMessages.indexOf(message)
            if (indexOfFilter != -1) {
                this.filterMessages.removeAt(indexOfFilter)
            }
        }

        return if (!filterMessageEnabled) {
            indexOf
        } else {
            indexOfFilter
        }
    }

    fun startChatRoomMemberPolling(callback: ((Long) -> Unit)?) {
        Timber.i("startChatRoomMemberPolling")
        // Ticks immediately and then every 10 seconds on the io scheduler; ticks are skipped while
        // the room id is unset.
        val source = Observable.interval(0, 10, TimeUnit.SECONDS, Schedulers.io())
                .map { mChatRoomId }
                .filter { !it.isNullOrEmpty() }
                .concatMap {
                    IMGroupManager.getGroupMemberNum(mChatRoomId!!)
                }
        chatRoomMemberPolling = source.retryDelay(10, TimeUnit.SECONDS)
                .subscribeBy(onError = {
                    Timber.e("get group member num error, $it")
                    if (it is IMException) {
                        // For code 10010 the poll's own handle is disposed; other errors are only
                        // logged.
                        if (it.code == 10010) {
                            this.chatRoomMemberPolling?.dispose()
                        }
                    }
                }, onNext = {
                    callback?.invoke(it)
                })
    }

    fun stopChatRoomMemberPolling() = chatRoomMemberPolling?.dispose()

    /**
     * Non-normal messages always pass through. Normal messages are dropped when filter is on and
     * they are neither the user's own nor the teacher's. A kept normal message is preceded by a
     * tip when it is the first ever, or when it is at least five minutes after the last anchor.
     */
    private fun resolveNewMessage(messages: Array<IMMessage>, filter: Boolean)
            : Array<IMMessage> {
        val result = mutableListOf<IMMessage>()

        for (msg in messages) {
            when (msg.type) {
                IMMessageType.NORMAL -> {
                    // 查找具备发送资格的消息
                    if (!filter || msg.isSelf || msg.isTeacher) {
                        // 满足一定时间间隔，插入一条时间提示消息
                        if (newestTimestamp != null) {
                            // For example, with the mark at 1,000,000, a message at 1,300,000
                            // differs by 300,000, gets a tip and becomes the mark; one at
                            // 1,200,000 gets none.
                            if ((msg.timestamp - newestTimestamp!!)
                                    >= MESSAGE_GROUP_INTERVAL) {
                                newestTimestamp = msg.timestamp
                                // The tip carries the device's current time, not the message's
                                // timestamp.
                                val tip = IMMessageFactory.createMessage(System.currentTimeMillis())
                                result.add(tip)
                            }
                        } else {
                            newestTimestamp = msg.timestamp
                            val tip = IMMessageFactory.createMessage(System.currentTimeMillis())
                            result.add(tip)
                        }

                        result.add(msg)
                    }
                }

                else -> result.add(msg)
            }
        }
        return result.toTypedArray()
    }

    /**
     * Sends the uid as an Int together with courseId.
     */
    fun fetchGroupDetail(): Observable<UserGroup> = InterativeLiveApis.server.getUserGroup(courseId, Personal.uid.toInt())

    /**
     * Besides emitting the response, caches its F_data in groups.
     */
    fun fetchGroups(): Observable<Groups> = InterativeLiveApis.server.getGroups(courseId)
            .doOnNext {
                groups = it.F_data
            }

    fun selectGroup(groupid: String): Observable<UserGroup> =
            InterativeLiveApis.server.selectGroup(courseId, Personal.uid.toInt(), groupid)

    var giftType: GiftType? = null
        private set

    /**
     * Keeps the first gift of a non-empty list as giftType; a null or empty list leaves the
     * previous value.
     */
    fun fetchAllGift(): Observable<BaseResponse<GiftTypes>> = PunchApi.server.getAllGift()
            .doOnNext {
                if (it.F_data?.gifts != null) {
                    if (it.F_data!!.gifts.isNotEmpty()) {
                        giftType = it.F_data!!.gifts[0]
                    }
                }
            }


    /**
     * Sends one "flower" gift with the fixed "default" value, the given name and the user's
     * avatar; giftType is not used here.
     */
    fun getTeacherGift(name: String): Observable<BaseResponse<Unit>> =  PunchApi.server.giveTeacherGift(courseId, "default"
            , Personal.uid, "flower", 1, name, Personal.avatar)
}
