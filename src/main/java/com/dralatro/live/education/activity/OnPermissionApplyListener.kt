/*
 * Callback that reports whether a permission request succeeded.
 */
package com.dralatro.live.education.activity

/**
 * 权限申请结果的回调监听器
 */
interface OnPermissionApplyListener {
    fun onApply(isSuccess:Boolean)
}
