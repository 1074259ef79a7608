/*
 * Carries a login reply: response number and message, manager type, role, username, access token
 * and permission list.
 */
package com.dralatro.live.education.module.login.data

data class LoginBean(
        val F_responseMsg: String,
        val F_responseNo: Int,
        /* 管理员类型 */
        val manager_type: Int,
        /*授权token*/
        val access_token: String,
        /*管理员级别	*/
        val role_name: String,
        /*用户名*/
        val username: String,
        /*权限*/
        val permissions: ArrayList<PermissionBean>
)
