/*
 * Handles the chat input view's callbacks for a LiveChatFragment. onSend rejects empty text, sends
 * made with no network and sends less than 10 seconds apart. Otherwise it stamps lastSendMsgMills,
 * passes the text to the presenter and asks the host to hide the input method. The presenter's
 * callback then either shows an error toast or records a statistics event. The Boolean result
 * reports whether the send was started.
 */
package com.dralatro.live.education.fragment

import android.text.Editable
import com.dralatro.live.education.R
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.widget.ChatInputView
import com.dralatro.utils.ToastUtil
import com.tendcloud.tenddata.TCAgent
import org.json.JSONObject
import timber.log.Timber

/**
 * 聊天消息输入
 */
class LiveChatFragmentOnChatInputListener(private val fragment: LiveChatFragment) : ChatInputView.OnChatInputListener {

    override fun onSend(content: Editable): Boolean {
        // 判断输入的消息是否不为空
        if (content.isEmpty()) {
            // Toasts from this listener are skipped while the fragment is paused.
            if (!fragment.isPaused) {
                ToastUtil.showToast(fragment.context, fragment.getString(R.string.input_empty_alert))
            }
            return false
        }
        // 判断网络是否可用
        if (!Helper.isNetworkReachable(fragment.context!!)) {
            if (!fragment.isPaused) {
                ToastUtil.showToast(fragment.context, fragment.getString(R.string.send_message_failure_not_network))
            }
            return false
        }

        // 两次发送至少间隔 10 秒
        val currentMills = System.currentTimeMillis()
        // Example: a last send at 100000 ms and now at 108000 ms gives 8000, below 10000, so the
        // send is refused and lastSendMsgMills stays at 100000.
        if (currentMills - fragment.lastSendMsgMills < 10000) {
            ToastUtil.showToast(fragment.context, "发送消息太快了，请休息一下再发送~")
            return false
        }
        // Stamped before the result is known, so a failed send still starts the 10-second window.
        fragment.lastSendMsgMills = currentMills
        // 发送聊天消息
        fragment.mLiveChatPresenter.sendMessage(content) { isSuccess, errMsg ->
            Timber.d("send message success: $isSuccess errmsg: $errMsg")
            // On failure nothing is shown while paused; a null or empty errMsg falls back to a
            // generic message.
            if (!isSuccess) {
                if (fragment.isPaused) {
                    return@sendMessage
                }

                if (!errMsg.isNullOrEmpty()) {
                    ToastUtil.showToast(fragment.context, errMsg)
                } else {
                    ToastUtil.showToast(fragment.context, "发送消息失败啦")
                }
            } else {

                // The success event records the sent text and mCourseId; content is read again
                // inside the callback.
                ClientStatisticsManager
                        .onEvent(fragment.context, JSONObject().apply {
                            put(Key.PAGE_NAME, Page.LIVE)
                            put(Key.EVEBT_ID, "发送聊天消息")
                            put(Key.EVEBT_LABEL, "发送聊天消息")
                        }, JSONObject().apply {
                            put(Key.MESSAGE, content.toString())
                            put(Key.LESSON_ID, fragment.mCourseId)
                        })
            }
        }
        // This does not depend on the send's outcome, so the host hides the keyboard even if the
        // send later fails.
        fragment.mListener?.onFragmentInteraction(fragment.TAG,
                LiveChatFragment.ACTION_HIDE_INPUT_METHOD, null)
        // 向后台统计添加一条数据
        TCAgent.onEvent(fragment.context, fragment.TAG, "发送课堂讨论消息")
        return true
    }

    /**
     * Shows the max-length warning unless the fragment is paused.
     */
    override fun onInputMaxReach() {
        if (!fragment.isPaused) {
            ToastUtil.showToast(fragment.context, fragment.getString(R.string.input_max_reach))
        }
    }
}
