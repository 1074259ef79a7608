/*
 * Gson model of one recorded chat message, holding its element list, timestamp, sequence number
 * and sender under the recorded JSON keys. toString builds on detail, which concatenates each
 * element's toString.
 */
package com.dralatro.live.education.im.replay

import com.google.gson.annotations.SerializedName

class LocTIMMessage {
    @SerializedName("MsgBody")
    var elements: List<LocTIMElem>? = null
    private val TAG = "local.TIMMessage"

    @SerializedName("MsgTimestamp")
    var msgTimestamp: Long = -1
    @SerializedName("MsgSeq")
    var msgSeq: Int = -1
    @SerializedName("From_Account")
    var sender: String = ""

    override fun toString(): String {
        return "LocTIMMessage: \ntimestmp: $msgTimestamp\nsequence: $msgSeq\nelements:\n ${detail()}"
    }

    fun detail() : String {
        var detail = ""
        // The !! throws when MsgBody was absent and elements is null.
        elements!!.forEach {
            detail += it.toString()
        }
        return detail
    }
}
