/*
 * Lets callers send IMMessage objects through an SDK conversation and get results on the app's
 * IMCallBack instead of the SDK's typed callback. It forwards the SDK's error code and text and
 * drops the sent message the SDK returns.
 */
package com.dralatro.live.education.im

import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack

import timber.log.Timber

class IMConversation(private val conversation: TIMConversation) {

    fun sendMessage(message: IMMessage, cb: IMCallBack?) {
        val timMessage = message.timMessage
        if (timMessage != null) {
            conversation.sendMessage(timMessage, object : TIMValueCallBack<TIMMessage> {
                override fun onError(code: Int, desc: String?) {
                    Timber.e("send message error, code=$code, msg=$desc")
                    cb?.onError(code, desc)
                }

                override fun onSuccess(msg: TIMMessage?) {
                    Timber.d("send message success")
                    cb?.onSuccess()
                }
            })
        } else {
            // With no SDK message to send, the call fails locally with -1 and the SDK is never
            // called; a null cb hears no outcome at all.
            cb?.onError(-1, "发送消息失败")
        }
    }
}
