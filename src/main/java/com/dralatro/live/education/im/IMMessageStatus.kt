/*
 * Delivery states of a chat message, with convert mapping SDK statuses onto them. Deleted, revoked
 * and invalid messages all become DELETED, and locally imported ones count as SENT_SUCCESS.
 */
package com.dralatro.live.education.im

import com.tencent.imsdk.TIMMessageStatus

enum class IMMessageStatus {

    SENDING, SENT_SUCCESS, SENT_FAIL, DELETED;

    companion object {

        /**
         * when is used as an expression with no else branch, so it must cover every SDK status for
         * the code to compile.
         */
        fun convert(status: TIMMessageStatus): IMMessageStatus {
            return when(status) {
                TIMMessageStatus.Sending -> SENDING
                TIMMessageStatus.SendFail -> SENT_FAIL
                TIMMessageStatus.HasDeleted,
                TIMMessageStatus.HasRevoked,
                TIMMessageStatus.Invalid -> DELETED
                TIMMessageStatus.SendSucc,
                TIMMessageStatus.LocalImported -> SENT_SUCCESS
            }
        }
    }
}
