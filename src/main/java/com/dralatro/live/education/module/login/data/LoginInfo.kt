package com.dralatro.live.education.module.login.data

/**
 * 缓存的登录信息
 */
data class LoginInfo(
    val username: String,

    val password: String,

    val status: Boolean
)
