/*
 * Wraps the array of uids parsed by Gson from the "users" key. A data class compares array
 * properties by reference, so equals and hashCode are overridden to work element by element
 * through the nested data class's generated equals.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName
import java.util.Arrays

data class RtnUserListBean(@SerializedName("users") val users: Array<RtnUserBean>) {
    data class RtnUserBean(@SerializedName("uid") val userId: String) {
        override fun toString(): String {
            return "ApplyResponseBean(userId='$userId')"
        }
    }

    /**
     * Each element prints through RtnUserBean.toString, e.g. [ApplyResponseBean(userId='a')].
     */
    override fun toString(): String {
        return "RtnUserListBean(users=${Arrays.toString(users)})"
    }

    // 按数组内容比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RtnUserListBean

        // Lists with the same uids in the same order are equal, and a different order makes them
        // unequal.
        if (!Arrays.equals(users, other.users)) return false

        return true
    }

    override fun hashCode(): Int {
        // Matches equals, so equal lists hash alike.
        return Arrays.hashCode(users)
    }
}
