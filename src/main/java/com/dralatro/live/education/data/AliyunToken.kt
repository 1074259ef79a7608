package com.dralatro.live.education.data

/**
 * 阿里云 token
 */
data class AliyunToken(
        val AccessKeyId: String,
        val AccessKeySecret: String,
        val SecurityToken: String
)
