/*
 * Pairs a permission id with its name; only the name can change.
 */
package com.dralatro.live.education.module.login.data

data class PermissionBean(
    val F_id: Int,
     var F_name: String)
