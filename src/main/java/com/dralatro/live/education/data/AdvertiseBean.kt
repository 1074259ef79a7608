/*
 * Immutable value holder of one Int and three String fields, compared field by field.
 */
package com.dralatro.live.education.data

data class AdvertiseBean(
        val F_version: Int,
        val F_url: String,
        val F_action: String,
        val F_action_url: String
)
