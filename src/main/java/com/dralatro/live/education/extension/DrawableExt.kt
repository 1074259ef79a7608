package com.dralatro.live.education.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun Drawable.toBitmap():Bitmap{
    if(this is BitmapDrawable){
        return bitmap
    }else{
        // Non-bitmap drawables are drawn at their intrinsic size (at least 1x1) into a new ARGB_8888
        // bitmap; a BitmapDrawable returns its own bitmap.
        val bitmap=Bitmap.createBitmap(intrinsicWidth.coerceAtLeast(1), intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas=Canvas(bitmap)
        setBounds(0,0,canvas.width, canvas.height)
        draw(canvas)
        return bitmap
    }
}
