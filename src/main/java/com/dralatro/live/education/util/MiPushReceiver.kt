/*
 * Handles a pass-through push by parsing its content into a PushMessageBean and reading the user's
 * history, stored as a JSON list under a key built from the uid. The message is inserted at index
 * 0, the list is written back, and only then is the bean posted on RxBus. A message that parses to
 * null is dropped before any of this.
 */
package com.dralatro.live.education.util

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.PushMessageBean
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

/** Keeps each pushed message (JSON of a PushMessageBean) in the user's history, newest first, and posts it on RxBus. */
class MiPushReceiver : PushMessageReceiver() {

    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        val bean = gson.fromJson(message.content, PushMessageBean::class.java) ?: return
        val key = Personal.uid + "PUSH_MESSAGE_HISTORY"
        val stored = SPUtils.getSharedStringData(context, key)
        // A blank stored value, which is what SPUtils returns when nothing is stored, starts a new
        // list.
        val list: ArrayList<PushMessageBean> = if (stored.isBlank()) arrayListOf()
                else gson.fromJson(stored, object : TypeToken<ArrayList<PushMessageBean>>() {}.type)
        list.add(0, bean)
        SPUtils.setSharedStringData(context, key, gson.toJson(list))
        RxBus.getInstance().post(bean)
    }
}
