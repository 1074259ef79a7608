/*
 * Holds one rate entry of a user statistic, mapped from JSON under the Gson key names: a type
 * code, the user's rate, the average rate and the total rate.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

data class UserStatisticExtras(
    @SerializedName("type")             val type: Int,
    @SerializedName("user_rate")        val userRate: Int,
    @SerializedName("avg_rate")         val avgRate: Int,
    @SerializedName("total_rate")       val totalRate: Int
) {

    companion object {
        const val TYPE_ACTIVE = 1

        const val TYPE_STUDY_DURATION = 2

        const val TYPE_EXAM = 3

        const val TYPE_HOMEWORK = 4

        const val TYPE_ATTEND = 5
    }
}
