/*
 * Turns a failed server response code and message into a throwable that RxJava streams can carry
 * to error handlers.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.data.BaseResponse

data class ApiException(val code: Int, val msg: String): Exception() {
    /**
     * Copies F_responseNo into code and F_responseMsg into msg; the Exception superclass gets no
     * message, so getMessage() stays null and readers must use msg.
     */
    constructor(response: BaseResponse<*>) : this(response.F_responseNo, response.F_responseMsg)
}
