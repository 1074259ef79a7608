/*
 * Single-field immutable wrapper holding F_chatroomId as a string.
 */
package com.dralatro.live.education.data

data class LiveChatRoomIdBean (val F_chatroomId: String)
