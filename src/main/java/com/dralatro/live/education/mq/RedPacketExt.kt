package com.dralatro.live.education.mq

import com.google.gson.annotations.SerializedName

//红包消息扩展
class RedPacketExt(
    @SerializedName("redpacket_id") val redpacketId: String,
    @SerializedName("state") val state: Int
)
