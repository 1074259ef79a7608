/*
 * Gives a view a press animation: on touch down it shrinks and drops to zero elevation, and on
 * release or cancel it springs back to full size and its saved elevation. The first shrink stores
 * the view's original translationZ in a view tag, and the grow animation reads it back, so the two
 * functions share state through that tag. Both run for 100 ms with an overshoot interpolator and
 * start from the view's current scale and Z, so an interrupted animation picks up from where it
 * stopped.
 */
package com.dralatro.live.education.util

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.animation.OvershootInterpolator
import com.dralatro.live.education.R

fun froBig_ToSmall(view: View, isSmallView: Boolean = false) {
    try {
        var upz = 0f
        if (Build.VERSION.SDK_INT >= 21) {
            upz = view.translationZ
            // Stores the Z only when no Float is tagged yet, so a second press while already
            // lowered cannot overwrite the original with 0.
            val z = view.getTag(R.string.tag_key_translation_z)
            if (z == null || z !is Float) {
                view.setTag(R.string.tag_key_translation_z, upz)
            }
        }
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationZ", upz, 0f),
                PropertyValuesHolder.ofFloat("scaleX", view.scaleX, if (isSmallView) 0.90f else 0.98f),
                PropertyValuesHolder.ofFloat("scaleY", view.scaleY, if (isSmallView) 0.90f else 0.98f))
                .setDuration(100).apply {
                    interpolator = OvershootInterpolator(3f)
                }.start()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun froSmall_ToBig(view: View) {

    try {
        var z11 = 0f
        var z22 = 0f
        if (Build.VERSION.SDK_INT >= 21) {
            z11 = view.translationZ
            val z1 = view.getTag(R.string.tag_key_translation_z)
            // Falls back to 0 when no elevation was saved or the device is below API 21.
            if (z1 != null && z1 is Float) {
                z22 = z1
            }
        }
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationZ", z11, z22),
                PropertyValuesHolder.ofFloat("scaleX", view.scaleX, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", view.scaleY, 1.0f))
                .setDuration(100).apply {
                    interpolator = OvershootInterpolator(3f)
                }.start()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

@SuppressLint("ClickableViewAccessibility")
fun View.setOnclickAnimation(isSmallView: Boolean = false) {
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                froBig_ToSmall(v, isSmallView)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                froSmall_ToBig(v)
            }
        }
        // Returns false so the view still handles the touch and fires its normal click.
        return@setOnTouchListener false
    }
}

@SuppressLint("ClickableViewAccessibility")
fun View.resetOnClickAnimation() {
    // Replaces the animating listener with one that does nothing and consumes no events.
    setOnTouchListener { _, _ -> false }
}
