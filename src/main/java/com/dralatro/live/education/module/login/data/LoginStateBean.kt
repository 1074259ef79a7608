/*
 * Carries a login state reply: response number, message and a state code.
 */
package com.dralatro.live.education.module.login.data

data class LoginStateBean(
        val F_responseMsg:String,
        val F_responseNo:Int,
        /*	状态 */
        val state:Int
)
