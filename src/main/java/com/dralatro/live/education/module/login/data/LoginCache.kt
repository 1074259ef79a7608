package com.dralatro.live.education.module.login.data

import android.content.Context

/**
 * 登录信息缓存
 */
object LoginCache {
    
    /**
     * The stored key is spelled passward and must match the key in getLoginInfo. apply writes
     * asynchronously, so the file may lag. The password is kept only when it is to be remembered.
     */
    fun saveLoginInfo(context: Context, username: String, passward: String, status: Boolean) {
        val sp = context.getSharedPreferences("education", Context.MODE_PRIVATE)
        val edit = sp.edit()
        edit.putString("username",username)
        edit.putString("passward",if (status) passward else "")
        edit.putBoolean("status",status)
        edit.apply()
    }
    fun getLoginInfo(context: Context): LoginInfo {
        val sp = context.getSharedPreferences("education", Context.MODE_PRIVATE)
        // Keys never saved read back as empty strings and false.
        val result =  LoginInfo(
                sp.getString("username",""),
                sp.getString("passward",""),
                sp.getBoolean("status",false)
        )
        return result
    }
}
