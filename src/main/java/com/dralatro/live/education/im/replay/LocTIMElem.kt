/*
 * Gson model of one message element: type holds the element kind and rawContent keeps the
 * undecoded content JSON. On every access, the msgContent getter decodes that JSON into
 * TextContent, CustomContent or FaceContent according to type, or returns an empty MsgContent for
 * any other kind.
 */
package com.dralatro.live.education.im.replay

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

open class LocTIMElem(
    @SerializedName("MsgType")
    var type: String,
    msgContent: JsonObject
) {
    @SerializedName("MsgContent")
    private var rawContent: JsonObject = msgContent

    val msgContent : MsgContent get() {
        return when (type) {
            "TIMTextElem" -> {
                Gson().fromJson(rawContent, TextContent::class.java)
            }
            "TIMCustomElem" -> {
                Gson().fromJson(rawContent, CustomContent::class.java)
            }
            "TIMFaceElem" -> {
                Gson().fromJson(rawContent, FaceContent::class.java)
            }
            else -> {
                MsgContent()
            }
        }
    }
    override fun toString(): String {
        return "rawType: $type\ncontent:\n $msgContent\n"
    }
}
