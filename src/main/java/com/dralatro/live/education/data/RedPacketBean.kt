/*
 * Maps a response through Gson field names, so the JSON key received_score fills score.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

class RedPacketBean(
    @SerializedName("F_responseMsg") val F_responseMsg: String,
    @SerializedName("F_responseNo") val F_responseNo: Int,
    @SerializedName("received") val received: Int,
    @SerializedName("received_score") val score: Int
) {
    /**
     * Shows only received and score, leaving out both response fields.
     */
    override fun toString(): String {
        return "RedPacketBean(received=$received, score=$score)"
    }
}
