/*
 * Supplier that creates a new MediaPlayerBox from the stored context on each call, so two calls
 * never return the same box.
 */
package com.dralatro.live.education.presenter

import android.content.Context
import com.dralatro.live.education.media.MediaPlayerBox

class MediaPlayerBoxFactory(private val context: Context) : () -> MediaPlayerBox {
    override fun invoke(): MediaPlayerBox {
        return MediaPlayerBox(context)
    }
}
