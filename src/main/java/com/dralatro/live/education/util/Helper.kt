/*
 * Stateless device and app helpers for network state, the front camera, installed packages, the
 * login prompt and the app's settings page. The only state is lastClickTime, a click throttle
 * shared by every caller and kept apart from DelayClick's.
 */
package com.dralatro.live.education.util

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import java.util.Locale

object Helper {

    private const val LOGIN_ACTIVITY = "com.dralatro.live.education.module.login.controller.LoginActivity"
    private const val CLICK_INTERVAL = 500L
    private var lastClickTime = 0L

    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT

    /**
     * The JVM getter is renamed so that it does not clash with getCurrentLocale, which returns the
     * same value.
     */
    @get:JvmName("currentLocaleValue")
    val currentLocale: Locale
        get() = Locale.getDefault()

    fun getCurrentLocale(): Locale = currentLocale

    fun isNetworkReachable(context: Context): Boolean {
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return cm?.activeNetworkInfo?.isConnected == true
    }

    /** "WIFI", "MOBILE", ... as the system names the active network; "" when there is none. */
    fun getNetworkType(context: Context): String {
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = cm?.activeNetworkInfo
        // Upper-casing with Locale.US keeps "wifi" as "WIFI" whatever the default locale is.
        return if (info != null && info.isConnected) (info.typeName ?: "").toUpperCase(Locale.US) else ""
    }

    fun getUUID(): String = UUIDHelper.uuid.toString()

    fun hasFrontFacingCamera(): Boolean {
        val info = Camera.CameraInfo()
        // Returns at the first front camera found; a device with no cameras gives false.
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true
            }
        }
        return false
    }

    fun isInstallApp(context: Context, packageName: String): Boolean {
        return try {
            // A package that is not installed throws NameNotFoundException, which becomes false.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Asks the user to log in and opens the login screen. */
    fun showLoginDialog(context: Context) {
        AlertDialog.Builder(context)
            .setMessage("请先登录")
            .setNegativeButton("取消", null)
            .setPositiveButton("去登录") { _, _ ->
                context.startActivity(Intent().setComponent(ComponentName(context, LOGIN_ACTIVITY))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            .show()
    }

    /** Opens the system page of this app (permissions etc.). */
    fun toAppInfoView(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context.packageName, null))
        // NEW_TASK for the same reason, since the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** False when called again within CLICK_INTERVAL ms of the last accepted click. */
    fun canPerformClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Example: after an accepted click at 1,000 ms, a call at 1,400 ms is refused without
        // moving lastClickTime, and a call at 1,500 ms is accepted.
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false
        }
        lastClickTime = now
        return true
    }
}
