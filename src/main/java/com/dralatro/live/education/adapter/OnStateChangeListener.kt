/*
 * Single callback passing one Boolean flag to whoever implements visiGiftMsgs.
 */
package com.dralatro.live.education.adapter

interface OnStateChangeListener {
    fun visiGiftMsgs(isShow: Boolean)
}
