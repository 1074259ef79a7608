/*
 * Success-or-error callback through which IMConversation.sendMessage reports each send result.
 */
package com.dralatro.live.education.im

interface IMCallBack {

    fun onError(code: Int, desc: String?)

    fun onSuccess()
}
