/*
 * Holds one user's role and response state as parsed by Gson from snake_case JSON keys.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

data class RtnUser(

    @SerializedName("uid")
    val userId: String,
    @SerializedName("role_permission")
    val role: String,               // ROLE_USER 或 ROLE_ADMIN
    @SerializedName("response_state")
    val responseState: String,
    @SerializedName("response_at")
    val responseAt: Int,
    @SerializedName("win")
    val win: Boolean
) {
    /**
     * Role values are lowercase, unlike RtnApply's uppercase states, so comparisons against role
     * must use exactly these strings.
     */
    companion object {
        const val ROLE_USER = "user"
        const val ROLE_ADMIN = "admin"
    }

    /**
     * Prints all five fields and quotes only the string ones.
     */
    override fun toString(): String {
        return "RtnUser(userId='$userId', role='$role', responseState='$responseState', responseAt=$responseAt, win=$win)"
    }
}
