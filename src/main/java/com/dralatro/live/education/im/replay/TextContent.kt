/*
 * Text element content, read by Gson from the Text key and printed as its text.
 */
package com.dralatro.live.education.im.replay

import com.google.gson.annotations.SerializedName

data class TextContent(
    @SerializedName("Text")
    var text: String
) : MsgContent() {
    override fun toString(): String {
        return "text: $text"
    }
}
