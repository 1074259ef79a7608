/*
 * Holds a ranking string and an array of per-type rate entries, read from JSON under the Gson key
 * names. Because extras is an Array, toString, equals and hashCode are overridden so that all
 * three work on the array's contents rather than on its identity.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

/*
    {
        "ranking": "4",
        "extras": [
            {
                "type": 1,
                "user_rate": 63,
                "avg_rate": 27,
                "total_rate": 100
            },
            {
                "type": 2,
                "user_rate": 51,
                "avg_rate": 87,
                "total_rate": 100
            },
            {
                "type": 3,
                "user_rate": 87,
                "avg_rate": 54,
                "total_rate": 100
            },
            {
                "type": 4,
                "user_rate": 77,
                "avg_rate": 87,
                "total_rate": 100
            },
            {
                "type": 4,
                "user_rate": 73,
                "avg_rate": 45,
                "total_rate": 100
            }
        ]
    }
 */

data class UserStatisticBean (
    @SerializedName("ranking")  val ranking:String,
    @SerializedName("extras")   val extras: Array<UserStatisticExtras>
) {

    /**
     * contentToString lists each element, where a plain array would print only its type and
     * identity hash.
     */
    override fun toString(): String {
        return "UserStatisticBean(ranking='$ranking', extras=${extras.contentToString()})"
    }

    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UserStatisticBean

        if (ranking != other.ranking) return false
        // Element-wise comparison relies on UserStatisticExtras being a data class, so entries
        // with equal fields match.
        if (!extras.contentEquals(other.extras)) return false

        return true
    }

    override fun hashCode(): Int {
        // This stays consistent with equals. For ranking "4" and empty extras, 31 times 52 plus
        // the empty array's content hash of 1 gives 1613.
        var result = ranking.hashCode()
        result = 31 * result + extras.contentHashCode()
        return result
    }
}
