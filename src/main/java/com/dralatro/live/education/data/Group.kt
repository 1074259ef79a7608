/*
 * One group's id, name, order, icon, member count and member limit.
 */
package com.dralatro.live.education.data

data class Group(
        val group_id: String,
        val group_name: String,
        val group_order: Int,
        val group_icon: String,
        val group_member_num: Int,
        val group_limit_num: Int
)
