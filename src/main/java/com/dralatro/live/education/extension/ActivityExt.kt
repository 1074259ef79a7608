/*
 * Activity extensions that pass system-bar visibility through to the window extensions, hide the
 * soft keyboard for the focused view, and open the system overlay-permission or app-details
 * settings screens for this app's package.
 */
package com.dralatro.live.education.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import timber.log.Timber

/**
 * Extensions for [Activity]
 */

fun Activity.hideSystemUI() {
    window.hideSystemUI()
}

fun Activity.showSystemUI(){
    window.showSystemUI()
}

fun Activity.hideInputMethod() {
    try {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        // The keyboard is hidden only when the service was found and some view holds focus; any
        // exception is caught and printed rather than thrown.
        if (imm?.takeIf { currentFocus?.windowToken != null } != null) {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Activity.gotoOverlaySettings(requestCode:Int){
    // Settings.canDrawOverlays exists from API 23 on. Below that level, or when the permission is
    // already granted, nothing is started and no result arrives for requestCode.
    if (Build.VERSION.SDK_INT >= 23) {
        if (!Settings.canDrawOverlays(this)) {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION
            )
            Timber.d("package $packageName")
            intent.data = Uri.parse(
                "package:$packageName"
            )
            startActivityForResult(intent,requestCode)
        }
    }
}

fun Activity.gotoDetailSettings(){
    startActivity(
        Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:$packageName")
        )
    )
}
