/*
 * Turns several sources into IMMessage chat rows: local notices, messages from the Tencent IM SDK,
 * lines from a stored chat log, and text typed into the chat box. Sender details travel as JSON in
 * a custom element. The outgoing builder writes that JSON and applyUserInfo reads it back, using
 * the same IMMessageParser keys. Silence, ban and reward group-system elements become rows of
 * their own types. A live-action element leaves an empty TIP row, and its command is posted to the
 * listener on the main thread.
 */
package com.dralatro.live.education.im

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.style.ImageSpan

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.feature.GroupSystemMessage
import com.dralatro.live.education.feature.LiveChatBan
import com.dralatro.live.education.im.replay.CustomContent
import com.dralatro.live.education.im.replay.FaceContent
import com.dralatro.live.education.im.replay.LocTIMMessage
import com.dralatro.live.education.im.replay.TextContent
import com.dralatro.live.education.util.WordFilter
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMFaceElem
import com.tencent.imsdk.TIMGroupSystemElem
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem

import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * Builds [IMMessage]s: local notices (connect state, time tips), incoming TIM messages, replayed
 * chat-log lines and outgoing chat input. Live commands carried by group system messages
 * (type [IMManager.MSG_TYPE_LIVE_ACTION]) go to the listener instead of the chat.
 */
object IMMessageFactory {

    /**
     * Held weakly so a registered screen can still be collected; commands that arrive after that
     * are dropped.
     */
    private var listener: WeakReference<IMActionListener>? = null

    fun setListener(listener: IMActionListener) {
        this.listener = WeakReference(listener)
    }

    /** A connect-state notice shown as a chat row. */
    fun createMessage(text: String, type: IMConnectElemType): IMMessage =
            IMMessage(UUID.randomUUID().toString(), "").apply {
                this.type = IMMessageType.CONNECT
                this.timestamp = System.currentTimeMillis()
                elems.add(IMConnectElem(text, type))
            }

    /** A time tip; [timestamp] is in milliseconds. */
    fun createMessage(timestamp: Long): IMMessage =
            IMMessage(UUID.randomUUID().toString(), "").apply {
                this.type = IMMessageType.TIMESTAMP
                this.timestamp = timestamp
                elems.add(IMTextElem(timestamp.toString()))
            }

    /** An incoming TIM message. */
    fun createMessage(timMessage: TIMMessage): IMMessage {
        // A missing id or sender becomes an empty string, so IMMessage always receives non-null
        // values.
        val message = IMMessage(timMessage.msgId ?: "", timMessage.sender ?: "").apply {
            this.timMessage = timMessage
            isSelf = timMessage.isSelf
            groupId = timMessage.conversation?.peer
            // TIM timestamps are in seconds; multiplying by 1000 gives the milliseconds the time
            // tips use. For example, 1700000000 s becomes 1700000000000 ms.
            timestamp = timMessage.timestamp() * 1000
            status = IMMessageStatus.convert(timMessage.status())
        }
        (0 until timMessage.elementCount).map { timMessage.getElement(it) }.forEach {
            when (it) {
                is TIMTextElem -> message.elems.add(IMTextElem(it.text ?: ""))
                is TIMFaceElem -> message.elems.add(IMFaceElem(it.index, it.data ?: ByteArray(0)))
                is TIMCustomElem -> applyUserInfo(message, String(it.data ?: ByteArray(0), Charset.defaultCharset()))
                is TIMGroupSystemElem -> applyGroupSystem(message, String(it.userData ?: ByteArray(0), Charset.defaultCharset()))
            }
        }
        return message
    }

    /** A line of the replay chat log; its timestamp is in seconds. */
    fun createMessage(locMessage: LocTIMMessage): IMMessage {
        // Log lines carry no message id, so the sequence number and the timestamp form one;
        // sequence 12 at 1700000000 gives "12_1700000000".
        val message = IMMessage("${locMessage.msgSeq}_${locMessage.msgTimestamp}", locMessage.sender).apply {
            // The message counts as self when its sender equals the current user's uid.
            isSelf = locMessage.sender == Personal.uid
            timestamp = locMessage.msgTimestamp * 1000
        }
        locMessage.elements?.forEach {
            when (val content = it.msgContent) {
                is TextContent -> message.elems.add(IMTextElem(content.text))
                is FaceContent -> message.elems.add(IMFaceElem(content.index, content.data.toByteArray()))
                is CustomContent -> applyUserInfo(message, content.data)
            }
        }
        return message
    }

    /**
     * Outgoing chat input. An emoticon is its index digits under an [ImageSpan] (see ChatInputView),
     * everything else is text. The sender's name, avatar, badge and level travel in a custom element.
     */
    fun createMessage(content: Editable, name: String, avatar: String, badgeName: String): IMMessage {
        val timMessage = TIMMessage()
        val message = IMMessage(UUID.randomUUID().toString(), Personal.uid).apply {
            isSelf = true
            nickname = name
            this.avatar = avatar
            userBadge = badgeName
            level = Personal.level.value ?: 0
            pkRankName = Personal.pkLevelName.value
            plus = Personal.plus.value ?: 0
            timestamp = System.currentTimeMillis()
            status = IMMessageStatus.SENDING
            this.timMessage = timMessage
        }
        // Sorted by start position, because getSpans does not promise spans in text order.
        val spans = content.getSpans(0, content.length, ImageSpan::class.java)
                .sortedBy { content.getSpanStart(it) }
        var pos = 0
        // Emits the text from pos up to end, passed through WordFilter, as one text element in
        // both the TIM message and the row. Nothing is added when the stretch is empty.
        fun addText(end: Int) {
            if (end > pos) {
                val text = WordFilter.wordFilter(content.subSequence(pos, end).toString())
                timMessage.addElement(TIMTextElem().apply { this.text = text })
                message.elems.add(IMTextElem(text))
            }
        }
        for (span in spans) {
            val start = content.getSpanStart(span)
            val end = content.getSpanEnd(span)
            // A span whose text is not a number is skipped; because pos does not move, its
            // characters become part of the next text run.
            val index = content.subSequence(start, end).toString().toIntOrNull() ?: continue
            // Text before the emoticon goes first, keeping the original order: "hi3yo" with a span
            // over "3" becomes text "hi", face 3, then text "yo".
            addText(start)
            timMessage.addElement(TIMFaceElem().apply { this.index = index })
            // The local row gets empty face data, since only the index is known here.
            message.elems.add(IMFaceElem(index, ByteArray(0)))
            pos = end
        }
        // Adds whatever follows the last emoticon, or the whole input if it had none.
        addText(content.length)
        val userInfo = JSONObject().apply {
            put(IMMessageParser.DEFINED_NICKNAME, name)
            put(IMMessageParser.DEFINED_AVATAR, avatar)
            put(IMMessageParser.DEFINED_LEVEL, message.level)
            // Messages built here are always marked as not from a teacher.
            put(IMMessageParser.DEFINED_IS_TEACHER, 0)
            put(IMMessageParser.DEFINED_BADGE_NAME, badgeName)
            put(IMMessageParser.DEFINED_PK_RANK_NAME, message.pkRankName ?: "")
            put(IMMessageParser.DEFINED_PLUS, message.plus)
        }
        // Added after all content elements; Kotlin's toByteArray encodes the JSON as UTF-8.
        timMessage.addElement(TIMCustomElem().apply { data = userInfo.toString().toByteArray() })
        return message
    }

    /**
     * optString and optInt return "" and 0 for missing keys, so a partial object still sets every
     * field. Only data that is not a JSON object is logged, and it leaves the fields unchanged.
     */
    private fun applyUserInfo(message: IMMessage, data: String) {
        try {
            val info = JSONObject(data)
            message.nickname = info.optString(IMMessageParser.DEFINED_NICKNAME)
            message.avatar = info.optString(IMMessageParser.DEFINED_AVATAR)
            message.level = info.optInt(IMMessageParser.DEFINED_LEVEL)
            // Only the exact value 1 marks a teacher.
            message.isTeacher = info.optInt(IMMessageParser.DEFINED_IS_TEACHER) == 1
            message.userBadge = info.optString(IMMessageParser.DEFINED_BADGE_NAME)
            message.pkRankName = info.optString(IMMessageParser.DEFINED_PK_RANK_NAME)
            message.plus = info.optInt(IMMessageParser.DEFINED_PLUS)
        } catch (e: JSONException) {
            Timber.e("user info of message is not json: $data")
        }
    }

    /** Group system messages that are no chat line become an empty TIP row. */
    private fun applyGroupSystem(message: IMMessage, userData: String) {
        // Set to TIP first, so an empty payload, a payload that fails to parse or an unknown
        // messageType still gives a TIP row with no elements.
        message.type = IMMessageType.TIP
        if (userData.isEmpty()) return
        try {
            val gson = Gson()
            val ban = gson.fromJson(userData, LiveChatBan::class.java)
            val body = ban.contentBody
            // A null contentBody gives empty text; otherwise the three parts are joined with no
            // separator.
            val text = if (body != null) body.description + body.student_name + body.secondlyDescription else ""
            when (ban.messageType) {
                // Both silence types share one SYSTEM row whose element records whether silence
                // was switched on.
                IMManager.MSG_TYPE_ENABLE_SILENCE, IMManager.MSG_TYPE_DISABLE_SILENCE -> {
                    message.type = IMMessageType.SYSTEM
                    message.elems.add(IMGroupSystemElem(ban.messageType == IMManager.MSG_TYPE_ENABLE_SILENCE))
                }
                IMManager.MSG_TYPE_SYSTEM -> {
                    message.type = IMMessageType.BAN
                    message.elems.add(IMGroupBanElem(text))
                }
                IMManager.MSG_TYPE_LIVE_REWARD -> {
                    message.type = IMMessageType.REWARD
                    message.elems.add(IMGroupRewardElem(text))
                }
                IMManager.MSG_TYPE_LIVE_ACTION -> {
                    // The same JSON is parsed again as GroupSystemMessage to reach its ext
                    // command.
                    val cmd = gson.fromJson(userData, GroupSystemMessage::class.java).ext
                    // Posting makes the listener run on the main thread whatever thread built the
                    // message; the row itself stays an empty TIP.
                    Handler(Looper.getMainLooper()).post { listener?.get()?.onIMActionCmd(cmd) }
                }
            }
        } catch (e: JsonSyntaxException) {
            Timber.e("group system message is not json: $userData")
        }
    }
}
