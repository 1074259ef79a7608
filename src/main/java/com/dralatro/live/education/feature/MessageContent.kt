/*
 * Holds a message description that Gson fills from the "description" field.
 */
package com.dralatro.live.education.feature

import com.google.gson.annotations.SerializedName

data class MessageContent(@SerializedName("description") val description: String = "")
