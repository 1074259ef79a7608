/*
 * Carries a room token and its expiry from server JSON, parsed by Gson into a subclass of
 * BaseBean.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

data class RtnRoomTokenBean(

    @SerializedName("room_token")
    val roomToken: String,
    @SerializedName("expired_at")
    val expiredAt: String

) : BaseBean() {
    /**
     * expiredAt stays a String, so no date parsing happens; the output ends with BaseBean's own
     * toString.
     */
    override fun toString(): String {
        return "RtnRoomTokenBean(roomToken='$roomToken', expiredAt=$expiredAt) ${super.toString()}"
    }
}
