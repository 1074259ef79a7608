/*
 * A group's id and name together with its chat room string.
 */
package com.dralatro.live.education.data

data class GroupDetail(
        val group_id: String,
        val group_name: String,
        val chat_room: String
)
