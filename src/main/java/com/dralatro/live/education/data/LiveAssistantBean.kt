/*
 * Immutable value of four string fields, compared field by field.
 */
package com.dralatro.live.education.data

data class LiveAssistantBean(val F_id: String, val F_avatar: String, val F_name: String, val F_type:String)
