/*
 * Holds at most one MediaPlayer, created on the first play and then reused. Each play resets it,
 * points it at the asset's slice of the packaged file, prepares it synchronously and starts it, so
 * a new sound cuts off the one playing. release frees the player, and a later play creates a fresh
 * one.
 */
package com.dralatro.live.education.util

import android.content.Context
import android.media.MediaPlayer
import timber.log.Timber

/** Plays short sounds from the app's assets, one at a time. */
class MediaPlayerManager(context: Context) {

    /**
     * The application context keeps this manager from holding an activity alive.
     */
    private val context: Context = context.applicationContext
    private var mediaPlayer: MediaPlayer? = null

    /** [name] is a path under assets, e.g. "sound/pk_win.mp3". */
    fun playSoundByName(name: String, onCompletion: MediaPlayer.OnCompletionListener? = null) {
        try {
            val player = mediaPlayer ?: MediaPlayer().also { mediaPlayer = it }
            player.reset()
            context.assets.openFd(name).use {
                player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            player.setOnCompletionListener(onCompletion)
            player.prepare()
            player.start()
        } catch (e: Exception) {
            // Any failure, such as a missing asset, is only logged.
            Timber.e(e, "play $name failed")
        }
    }

    fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    companion object {
        fun newInstance(context: Context) = MediaPlayerManager(context)
    }
}
