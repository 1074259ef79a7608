/*
 * Immutable value pairing a chatroomId string with two integer fields.
 */
package com.dralatro.live.education.data

data class LiveChatRoomBean(val chatroomId: String, val online: Int, val silence: Int)
