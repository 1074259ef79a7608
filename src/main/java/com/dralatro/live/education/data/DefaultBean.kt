/*
 * Open base class for responses that carry a code and a message.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

open class DefaultBean {
    @SerializedName("F_responseNo")
    var code: Int = 0
        /**
         * Gson sets code through its field, so the private setter does not stop it.
         */
        private set
    @SerializedName("F_responseMsg")
    var msg: String = ""

    override fun toString(): String {
        return "BaseBean(code=$code, msg='$msg')"
    }
}
