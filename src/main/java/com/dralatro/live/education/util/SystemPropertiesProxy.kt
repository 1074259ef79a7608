package com.dralatro.live.education.util

import android.annotation.SuppressLint
import android.content.Context
import timber.log.Timber

/** Reads and writes android.os.SystemProperties, which the SDK hides. */
object SystemPropertiesProxy {

    /** Tells the device's camera service that this app uses the front camera. */
    private const val KEY_APP_FLAG = "sys.dralatro.camera.app"
    /** Set by the camera service when the front camera came up in a broken state. */
    private const val KEY_ERROR_CAMERA = "sys.dralatro.camera.error"

    fun setDralatroAppFlag(context: Context?) {
        set(context, KEY_APP_FLAG, context?.packageName ?: "")
    }

    fun isErrorCamera(context: Context?): Boolean {
        return get(context, KEY_ERROR_CAMERA, "0") == "1"
    }

    @SuppressLint("PrivateApi")
    fun get(context: Context?, key: String, def: String): String {
        return try {
            val clazz = (context?.classLoader ?: javaClass.classLoader!!).loadClass("android.os.SystemProperties")
            clazz.getMethod("get", String::class.java, String::class.java).invoke(null, key, def) as? String ?: def
        } catch (e: Exception) {
            Timber.w(e, "get $key failed")
            def
        }
    }

    @SuppressLint("PrivateApi")
    fun set(context: Context?, key: String, value: String) {
        try {
            val clazz = (context?.classLoader ?: javaClass.classLoader!!).loadClass("android.os.SystemProperties")
            clazz.getMethod("set", String::class.java, String::class.java).invoke(null, key, value)
        } catch (e: Exception) {
            Timber.w(e, "set $key failed")
        }
    }
}
