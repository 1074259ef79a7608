/*
 * Maps the JSON field F_enable_sms, through Gson, to an integer SMS flag.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

data class StudentSmsBean(
        @SerializedName("F_enable_sms")
        val enableSms:Int
)
