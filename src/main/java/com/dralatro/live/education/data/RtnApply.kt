/*
 * Holds one apply record parsed by Gson, with each SerializedName mapping a snake_case JSON key to
 * a camelCase property.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

data class RtnApply(

    @SerializedName("apply_id")
    val applyId: String,
    @SerializedName("win_user")
    val winUsers: String,
    @SerializedName("apply_state")
    val applyState: String,      // APPLY_STATE_OPENED 或 APPLY_STATE_CLOSED
    @SerializedName("created_time")
    val createdTime: Long,
    @SerializedName("updated_time")
    val updatedTime: Long
) {
    /**
     * These are the exact strings to compare applyState against, and the match is case-sensitive,
     * so "opened" equals neither.
     */
    companion object {
        const val APPLY_STATE_OPENED = "OPENED"
        const val APPLY_STATE_CLOSED = "CLOSED"
    }

    /**
     * Prints all five fields, quoting the strings; winUsers is printed as one raw string and is
     * never split.
     */
    override fun toString(): String {
        return "RtnApply(applyId='$applyId', winUsers='$winUsers', applyState='$applyState', createdTime=$createdTime, updatedTime=$updatedTime)"
    }
}
