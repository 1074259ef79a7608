package com.dralatro.live.education.util

import android.content.Context
import com.dralatro.live.education.config.Constants

/** String values in the app's shared preferences file. */
object SPUtils {

    /** The stored value, or "" when there is none. */
    fun getSharedStringData(context: Context, key: String): String {
        return context.getSharedPreferences(Constants.SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(key, "") ?: ""
    }

    fun setSharedStringData(context: Context, key: String, value: String) {
        context.getSharedPreferences(Constants.SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit().putString(key, value).apply()
    }
}
