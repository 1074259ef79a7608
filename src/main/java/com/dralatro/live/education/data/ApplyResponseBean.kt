/*
 * Gson-mapped reply pairing a user with an apply record; the response code and message come from
 * BaseBean.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

data class ApplyResponseBean(
        @SerializedName("user")
        val user: RtnUser,
        @SerializedName("apply")
        val apply: RtnApply):BaseBean() {

    override fun toString(): String {
        return "ApplyResponseBean(user=$user, apply=$apply)"
    }
}
