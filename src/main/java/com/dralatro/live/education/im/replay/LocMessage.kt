/*
 * Maps a JSON record with app id, chat type, time and a message list onto fields through Gson key
 * names.
 */
package com.dralatro.live.education.im.replay

import android.util.Log

import com.google.gson.annotations.SerializedName

/**
 * Message entity holding a list of [LocTIMMessage].
 * */
data class LocMessage(
    @SerializedName("SdkAppId")
    val appId: String,

    @SerializedName("ChatType")
    val chatType: String,

    @SerializedName("MsgTime")
    val time: String,

    @SerializedName("MsgList")
    val list: List<LocTIMMessage>){

    /**
     * Writes each list entry to the error log under one fixed tag.
     */
    fun test() {
        list.forEach {
            Log.e("finish_count_bg", it.toString())
        }
    }

    override fun toString(): String {
        return "LocMessage(appId=$appId, chatType=$chatType, time=$time, list=$list)"
    }
}
