/*
 * Immutable chat room response: status code and message, signature, room id, names, message
 * interval and three nested status objects.
 */
package com.dralatro.live.education.data

data class ChatRoomInfoBean(
        val response_code: Int,
        val response_msg: String,
        val user_sig: String,
        val chatroom_id: String,
        val realname: String,
        val nickname: String,
        val send_message_interval: Int,
        val imblock_status: ImblockStatus,
        val level: UserLevel,
        val membership: Membership
)
