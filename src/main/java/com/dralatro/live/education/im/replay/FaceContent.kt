/*
 * Holds a face message body; Gson fills index and data from the JSON keys "Index" and "Data".
 */
package com.dralatro.live.education.im.replay

import com.google.gson.annotations.SerializedName

/**
 * The type Face content.
 * */
data class FaceContent (
        @SerializedName("Index")
        var index: Int,

        @SerializedName("Data")
        var data: String
) : MsgContent() {

    override fun toString(): String {
        return "index: $index\ndata: $data"
    }
}
