/*
 * Credit module entry holding an activity title, an activity URL and a native_app flag.
 */
package com.dralatro.live.education.module.find.data

data class StoreModule(
    val activity_title: String,
    val activity_url: String,
    val native_app: Boolean
)
