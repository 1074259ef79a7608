/*
 * Pairs a next-lesson string with a QR code string; only the first is reassignable.
 */
package com.dralatro.live.education.data

data class SignupBean(
    var F_next_lesson: String,
    val qr_code: String
)
