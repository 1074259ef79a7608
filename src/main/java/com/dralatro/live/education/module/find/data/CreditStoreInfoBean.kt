/*
 * Response record holding a status number and message, activity title and link, user credit, and a
 * native_app flag.
 */
package com.dralatro.live.education.module.find.data

data class CreditStoreInfoBean(
    val F_responseMsg: String,
    val F_responseNo: Int,
    val activity_title: String,
    val activity_url: String,
    val user_credit: Int,
    val native_app: Boolean
)
