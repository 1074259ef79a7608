/*
 * Stores five string fields of the e-bag account in the private "education_ebag" preferences and
 * reads them back as an EbagInfoBean. Keys that were never saved come back as empty strings.
 */
package com.dralatro.live.education.module.ebag.util

import android.content.Context
import com.dralatro.live.education.module.ebag.data.EbagInfoBean

object EbagCacheHelper {

    fun saveEbagInfo(context: Context, out_id: String, student_id: String, from: String, nickname: String, avatar: String) {
        val sharedPreferences = context.getSharedPreferences("education_ebag", Context.MODE_PRIVATE)
        val edit = sharedPreferences.edit()
        edit.putString("out_id", out_id)
        edit.putString("student_id", student_id)
        edit.putString("from", from)
        edit.putString("nickname", nickname)
        edit.putString("avatar", avatar)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getEbagInfo sees the new values.
        edit.apply()
    }

    fun getEbagInfo(context: Context): EbagInfoBean {
        val sharedPreferences = context.getSharedPreferences("education_ebag", Context.MODE_PRIVATE)
        val out_id = sharedPreferences.getString("out_id", "")
        val student_id = sharedPreferences.getString("student_id", "")
        val from = sharedPreferences.getString("from", "")
        val nickname = sharedPreferences.getString("nickname", "")
        val avatar = sharedPreferences.getString("avatar", "")
        // The arguments are positional, with student_id before out_id, so this order must match
        // EbagInfoBean's constructor.
        return EbagInfoBean(student_id, out_id, from, nickname, avatar)
    }
}
