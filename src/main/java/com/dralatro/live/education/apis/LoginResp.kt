/*
 * Holds the login reply; every field is nullable except the numeric response_code.
 */
package com.dralatro.live.education.apis

data class LoginResp(
        val uid: String?,
        val username: String?,
        val class_name: String?,
        val school_name: String?,
        val response_msg: String?,
        val name: String?,
        val grade: String?,
        val response_code: Int,
) {
    /**
     * Prints each field on its own line; a null field appears as the text null.
     */
    override fun toString(): String {
        return "uid=$uid\n username=$username\n classname=$class_name\n school_name=$school_name" +
                "\n name=$name\n grade=$grade\n response_msg=$response_msg\nresponse_code=$response_code"
    }
}
