// Stand-in for Anko (org.jetbrains.anko) logging: AnkoLogger with debug/error through android.util.Log.
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.let { if (it.length <= 23) it else it.substring(0, 23) }
}

fun AnkoLogger.debug(message: Any?, thr: Throwable? = null) {
    if (Log.isLoggable(loggerTag, Log.DEBUG)) {
        if (thr != null) Log.d(loggerTag, message?.toString() ?: "null", thr)
        else Log.d(loggerTag, message?.toString() ?: "null")
    }
}

fun AnkoLogger.debug(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.DEBUG)) Log.d(loggerTag, message()?.toString() ?: "null")
}

fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    if (Log.isLoggable(loggerTag, Log.ERROR)) {
        if (thr != null) Log.e(loggerTag, message?.toString() ?: "null", thr)
        else Log.e(loggerTag, message?.toString() ?: "null")
    }
}

fun AnkoLogger.error(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.ERROR)) Log.e(loggerTag, message()?.toString() ?: "null")
}
