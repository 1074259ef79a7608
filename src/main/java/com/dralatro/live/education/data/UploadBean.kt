package com.dralatro.live.education.data

/** Token and domain for uploading a file to the storage service. */
data class UploadBean(
    val uploadToken: String,
    val domain: String
)
