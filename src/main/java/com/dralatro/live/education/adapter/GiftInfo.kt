/*
 * Holds one gift line: message text, sender name and avatar.
 */
package com.dralatro.live.education.adapter

data class GiftInfo(
    val gift_msg: String,
    val gift_use_name: String,
    val gift_use_avator: String
) {
}
