/*
 * Wraps the Tencent IM SDK in a singleton that is also its listener. SDK setup and teardown run on
 * a private handler thread. Login and logout are RxJava Observables: a successful login adds this
 * object as message listener, and a successful logout removes it. Incoming messages pass through
 * resolveMessage and go out as one list on messageNotifier, parsed group system payloads other
 * than bans go out on banNotifier, and session events go out as int codes on userStatusNotifier.
 */
package com.dralatro.live.education.im

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dralatro.live.education.AppConf
import com.dralatro.live.education.feature.LiveChatBan
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMFaceElem
import com.tencent.imsdk.TIMGroupEventListener
import com.tencent.imsdk.TIMGroupSystemElem
import com.tencent.imsdk.TIMGroupTipsElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.TIMUserStatusListener

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.nio.charset.Charset

import timber.log.Timber

object IMManager: TIMMessageListener, TIMUserStatusListener, TIMGroupEventListener {
    /**
     * Codes matched against the messageType parsed from a group system element's JSON;
     * resolveGroupSystemElem checks MSG_TYPE_BAN and resolveMessage checks
     * MSG_TYPE_ENABLE_SILENCE.
     */
    const val MSG_TYPE_SYSTEM = 1
    const val MSG_TYPE_BAN = 2

    const val MSG_TYPE_ENABLE_SILENCE = 100
    const val MSG_TYPE_DISABLE_SILENCE = 101
    const val MSG_TYPE_LIVE_REWARD = 200
    const val MSG_TYPE_LIVE_ACTION = 201
    const val MSG_TYPE_GIVE_GIFT = 9999

    const val MSG_TYPE_RTN_ROOM_INVITE = 10000
    const val MSG_TYPE_RTN_ROOM_KICK = 10001

    /**
     * Values pushed on userStatusNotifier by onUserSigExpired and onForceOffline.
     */
    const val USER_STATUS_SIG_EXPIRED = 1
    const val USER_STATUS_FORCE_OFFLINE = 2

    /**
     * A PublishSubject hands an item only to observers already subscribed, so a late subscriber
     * misses earlier messages, codes and bans.
     */
    var messageNotifier = PublishSubject.create<List<IMMessage>>()
    var userStatusNotifier = PublishSubject.create<Int>()
    var banNotifier = PublishSubject.create<LiveChatBan>()

    var messageTeacherNotifier = PublishSubject.create<IMMessage>()
    var releaseTag = false

    // must be declared before mHandler, which starts the thread on init
    private var thread_: HandlerThread? = null
    private val mHandler: Handler = Handler(getThread().looper)

    fun isConfig(): Boolean {
        return TIMManager.getInstance().isInited
    }

    /**
     * Creates and starts a new thread when none exists or the last one has stopped; the first call
     * comes from mHandler's initializer.
     */
    fun getThread(): HandlerThread {
        if (thread_ == null || !thread_!!.isAlive) {
            thread_ = HandlerThread("live_chat")
            thread_?.start()
        }
        return thread_!!
    }

    /**
     * Returns at once because the work is queued on the worker thread, and complete runs on that
     * thread after the user config with this status listener is set.
     */
    fun config(context: Context, complete: (() -> Unit)? = null) {
        mHandler.post {
            val sdkConfig = TIMSdkConfig(AppConf.timSdkAppId)
                    .setLogLevel(3)
                    .setLogPath(Environment.getExternalStorageDirectory().path + "/.Education/")
                    .enableLogPrint(false)

            TIMManager.getInstance().init(context.applicationContext, sdkConfig)
            val userConfig = TIMUserConfig()
                    .setUserStatusListener(this)
            TIMManager.getInstance().userConfig = userConfig
            complete?.invoke()
        }
    }

    /**
     * Queued on the same worker thread, so it runs after any config posted earlier; complete also
     * runs there.
     */
    fun release(complete: (() -> Unit)? = null) {
        mHandler.post {
            TIMManager.getInstance().unInit()
            complete?.invoke()
        }
    }

    /**
     * Cold Observable: each subscription logs in again. Success emits one Unit and then completes,
     * and failure becomes IMException with the SDK code and description. Emissions are skipped
     * after disposal, but the message listener is still added.
     */
    fun login(id: String, userSig: String): Observable<Unit> {
        return Observable.create {
            TIMManager.getInstance().login(id, userSig, object : TIMCallBack {
                override fun onError(code: Int, desc: String?) {
                    Timber.e("login failed. code: $code desc: $desc")
                    if (!it.isDisposed) {
                        it.onError(IMException(code, desc))
                    }
                }

                override fun onSuccess() {
                    Timber.i("login success.")
                    TIMManager.getInstance().addMessageListener(this@IMManager)
                    if (!it.isDisposed) {
                        it.onNext(Unit)
                        it.onComplete()
                    }
                }

            })

        }
    }

    /**
     * Completes without emitting an item. After a failed logout this object stays registered as
     * message listener.
     */
    fun logout(): Observable<Unit> {
        return Observable.create {
            TIMManager.getInstance().logout(object : TIMCallBack{
                override fun onError(code: Int, desc: String?) {
                    Timber.e("logout failed, code $code desc $desc")
                    if (!it.isDisposed) {
                        it.onError(IMException(code, desc))
                    }
                }

                override fun onSuccess() {
                    Timber.i("logout success.")
                    TIMManager.getInstance().removeMessageListener(this@IMManager)
                    if (!it.isDisposed) {
                        it.onComplete()
                    }
                }

            })
        }
    }

    fun isUserLogin(id: String): Boolean {
        val loginId: String? = TIMManager.getInstance().loginUser
        // An empty or null loginUser means nobody is logged in, so even an empty id gives false.
        return if (!loginId.isNullOrEmpty()) {
            loginId == id
        } else {
            false
        }
    }

    /**
     * Gives an empty string rather than null when the SDK has no login user.
     */
    fun getLoginUser(): String {
        return TIMManager.getInstance().loginUser
                ?: ""
    }

    /**
     * The id is always looked up as a group conversation.
     */
    fun getConversation(conversationId: String): IMConversation {
        val conversation = TIMManager.getInstance()
                .getConversation(TIMConversationType.Group, conversationId)
        return IMConversation(conversation)
    }

    /**
     * Each recognized element overwrites isValid, so the last text, face or group system element
     * decides: a text "hi" followed by a face with index -1 yields null. A message holding only
     * other element types is dropped. silenceType also comes from the last group system element,
     * and isSilenceEnabled is true only when that value is 100.
     */
    private fun resolveMessage(message: TIMMessage): IMMessage? {
        Timber.d("resolveMessage of element count " + message.elementCount)
        var isValid = false
        var silenceType = 0
        (0 until message.elementCount).map { message.getElement(it) }.forEach {
            Timber.d("resolveMessage TIMMessage $it")
            when (it) {
                is TIMTextElem -> {
                    Timber.d("is TIMTextElem")
                    isValid = !it.text.isNullOrEmpty()
                }
                is TIMFaceElem -> {
                    Timber.d("is TIMFaceElem")
                    isValid = it.index >= 0
                }
                is TIMGroupSystemElem -> {
                    Timber.d("is TIMGroupSystemElem")
                    silenceType = resolveGroupSystemElem(it)
                    isValid = it.userData.isNotEmpty()
                }

                else -> {

                }
            }
        }
        Timber.d("resolveMessage isValid: $isValid")
        return if (isValid) {
           val msg = IMMessageFactory.createMessage(message)
            msg.isSilenceEnabled = silenceType == MSG_TYPE_ENABLE_SILENCE
            msg
        } else {
            null
        }
    }

    /**
     * Decodes userData with the default charset and returns its messageType, or 0 for empty data
     * or invalid JSON. Every other parsed type is also published: type 100 goes to banNotifier,
     * while 2 is only returned.
     */
    private fun resolveGroupSystemElem(elem: TIMGroupSystemElem): Int {
        Timber.d("TIMGroupSystemElem, ${elem.subtype}, groupId: ${elem.groupId}")
        if (elem.userData.isEmpty()) {
            Timber.i("empty userData found in TIMGroupSystemElem")
            return 0
        }
        try {
            val ban = Gson().fromJson(String(elem.userData, Charset.defaultCharset()), LiveChatBan::class.java)
            Timber.d("resolve group ban chat, $ban")
            if (ban.messageType != MSG_TYPE_BAN) {
                banNotifier.onNext(ban)
            }
            return ban.messageType
        } catch (e: JsonSyntaxException) {
            Timber.e("could not marshal json to class ${LiveChatBan::class.java.simpleName}")
        }
        return 0
    }

    /**
     * Resolves each message and drops the nulls. The list is emitted even when every message was
     * dropped, so subscribers can receive an empty list.
     */
    override fun onNewMessages(msgs: MutableList<TIMMessage>): Boolean {
        Timber.i("onNewMessages, num ${msgs.size}")
        val collection = ArrayList<IMMessage>()
        msgs.forEach {
            val message = resolveMessage(it)
            message?.apply {
                collection.add(this)
            }
        }
        ArrayList<IMMessage>(collection.size).let { imMsgs ->
            collection.forEach {
                Timber.d("message: $it")
                it.isTeacher
                imMsgs.add(it)
            }
            messageNotifier.onNext(imMsgs)
        }
        return true
    }

    override fun onUserSigExpired() {
        Timber.i("onUserSigExpired")
        userStatusNotifier.onNext(USER_STATUS_SIG_EXPIRED)
    }

    override fun onForceOffline() {
        Timber.i("onForceOffline")
        userStatusNotifier.onNext(USER_STATUS_FORCE_OFFLINE)
    }


    /**
     * Only logged; nothing is published for group tips.
     */
    override fun onGroupTipsEvent(elem: TIMGroupTipsElem?) {
        Timber.i("onGroupTipsEvent, elem: $elem")
    }
}
