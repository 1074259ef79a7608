package com.dralatro.live.education.util

import android.content.Context
import android.widget.ImageView

import com.squareup.picasso.Picasso
import com.youth.banner.loader.ImageLoader

/**
 * Loads one banner picture (a URL string) into its page with Picasso.
 */
class MyImageLoader : ImageLoader() {

    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Picasso.with(context).load(path?.toString()).into(imageView)
    }
}
