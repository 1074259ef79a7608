/*
 * Holds one progress entry read from JSON under the Gson key names: a type code, a finished count
 * and a total count. The constants below name the three codes, and nothing here checks that
 * finishNum stays within totalNum.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

/*

"extras": [
            {
                "type": 2,
                "finish_num": 17,
                "total_num": 27
            },
            {
                "type": 1,
                "finish_num": 17,
                "total_num": 27
            },
            {
                "type": 3,
                "finish_num": 17,
                "total_num": 27
            }
        ]

 */
data class UserProgressExtras(
    @SerializedName("type") val type: Int,
    @SerializedName("finish_num") val finishNum: Int,
    @SerializedName("total_num") val totalNum: Int
) {

    companion object {
        const val TYPE_HANDOUT = 1

        const val TYPE_HOMEWORK = 2

        const val TYPE_STUDY_REPORT = 3

    }
}
