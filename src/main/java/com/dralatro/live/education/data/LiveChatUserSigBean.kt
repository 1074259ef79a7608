/*
 * Single-field immutable wrapper carrying F_userSig as a string value.
 */
package com.dralatro.live.education.data

data class LiveChatUserSigBean(val F_userSig: String)
