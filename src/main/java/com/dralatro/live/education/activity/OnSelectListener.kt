/*
 * Callback that reports a selected or unselected state.
 */
package com.dralatro.live.education.activity

/**
 * 选择状态监听
 */
interface OnSelectListener {
    fun select(selected:Boolean)
}
