/*
 * Both functions overwrite the decor view's flags. They keep the same layout flags, so content
 * stays laid out behind the bars whether they are shown or hidden.
 */
package com.dralatro.live.education.extension

import android.view.View
import android.view.Window

/**
 * Sticky immersive mode lets a swipe reveal the bars for a moment without clearing these flags.
 */
fun Window.hideSystemUI() {
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

/**
 * Dropping only the hide flags brings the bars back without moving the content.
 */
fun Window.showSystemUI() {
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}
