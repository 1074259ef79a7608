/*
 * Base class for Gson response beans, mapping response_code and response_msg; outside code cannot
 * assign code because its setter is private.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

open class BaseBean {
    @SerializedName("response_code")
    var code:Int = 0
        private set
    @SerializedName("response_msg")
    var msg:String = ""

    override fun toString(): String {
        return "BaseBean(code=$code, msg='$msg')"
    }
}
