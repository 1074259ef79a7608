/*
 * Holds one chat message for display: its id and sender, the sender's profile fields, delivery
 * status, group, message kind, content elements and the SDK message it came from. All fields
 * except msgId and sender are mutable and filled in after construction. Equality and hashCode use
 * only msgId and sender, so two copies of one message with different status or profile data still
 * compare equal.
 */
package com.dralatro.live.education.im

import com.tencent.imsdk.TIMMessage

class IMMessage(
    private val msgId: String,
    private val sender: String
) {

    var avatar: String? = null
    var nickname: String? = null
    var isTeacher: Boolean = false
    var isSelf: Boolean = false

    /**
     * Starts as SENT_SUCCESS; other states have to be assigned explicitly, for example through
     * IMMessageStatus.convert.
     */
    var status: IMMessageStatus = IMMessageStatus.SENT_SUCCESS

    var groupId: String? = null
    var type: IMMessageType = IMMessageType.NORMAL
    /**
     * IMMessageParser.parse reads these elements in list order, so their order sets the order of
     * the rendered text.
     */
    var elems: ArrayList<IMElem> = ArrayList()
    var timMessage: TIMMessage? = null

    var timestamp: Long = 0

    var level: Int = 0
    var pkRankName: String? = null
    var plus: Int = 0
    var userBadge: String? = null
    var isSilenceEnabled: Boolean = false

    /**
     * Compares only msgId and sender; every other field is ignored, so updating status or nickname
     * never changes equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IMMessage
        if (msgId != other.msgId) return false
        if (sender != other.sender) return false
        return true
    }

    override fun hashCode(): Int {
        var result = msgId.hashCode()
        result = 31 * result + sender.hashCode()
        return result
    }

    override fun toString(): String {
        return "IMMessage(msgId='$msgId', sender='$sender', avatar=$avatar, nickname=$nickname, " +
                "isTeacher=$isTeacher, isSelf=$isSelf, status=$status, groupId=$groupId, " +
                "type=$type, elems=$elems, timMessage=$timMessage, timestamp=$timestamp, " +
                "userBadge=$userBadge, isSilenceEnabled=$isSilenceEnabled)"
    }
}
