/*
 * Wraps an Android MediaPlayer so that audio from a Uri can be prepared, started, paused, stopped
 * and reset. Player calls run through mThreadProxy.submitOnAny, and results reach an optional
 * callback and the PlayerListener through submitOnMain. preparePlayer queues a reset, then sets
 * the data source and prepares synchronously, recording the outcome in the inherited isPrepared
 * flag that the other methods check. While playback runs, a TimerTask on mTimer reports the
 * position each second; start, pause, stop and completion each cancel it. Player errors are mapped
 * to a localized message, and a dead media server causes the player to be released and rebuilt.
 */
package com.dralatro.live.education.media

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.util.Log
import com.dralatro.live.education.R
import timber.log.Timber
import java.io.IOException
import java.util.TimerTask

class MediaPlayerBox(context: Context) : MediaBox(context) {

    private var playingTask: TimerTask? = null

    /**
     * Each read asks the current mediaPlayer directly, so the result follows the player's own
     * state rather than any value assigned here.
     */
    var isPlaying = false
        get() = mediaPlayer.isPlaying
    /**
     * Gates startPlaying: while false, a prepared player is not started, and the caller gets a
     * failure plus an onError with the start-playing message.
     */
    var isCanPlaying = true

    var playerListener: PlayerListener? = null

    /**
     * Passes finished = true to onStopPlaying, which tells natural completion apart from
     * pausePlaying and stopPlaying, which pass false.
     */
    private val completionListener = MediaPlayer.OnCompletionListener {
        Timber.i("player has complete playing this file.")
        cancelPlayingTask()
        mThreadProxy.submitOnMain {
            playerListener?.onStopPlaying(true)
        }
    }

    private val errorListener = MediaPlayer.OnErrorListener { mp, what, extra ->
        if (Log.isLoggable(loggerTag, Log.ERROR)) {
            Log.e(loggerTag, "player error, what $what and extra $extra")
        }
        var errorMsg = context.getString(R.string.mpb_error_normal)
        // The message is chosen in two passes: what picks the base message, then extra replaces it
        // when it matches one of four codes. For example, what = MEDIA_ERROR_SERVER_DIED with
        // extra = MEDIA_ERROR_IO yields the I/O message, but the player is still rebuilt.
        when (what) {
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> errorMsg = context.getString(R.string.mpb_error_unknown)
            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> {
                errorMsg = context.getString(R.string.mpb_error_server_died)
                //player disabled should be recreated
                mediaPlayer.release()
                // The new player gets the same completion and error listeners because createPlayer
                // attaches them; resetPlayer below then clears isPrepared, so preparePlayer must
                // run again.
                mediaPlayer = createPlayer()
            }
        }
        when (extra) {
            MediaPlayer.MEDIA_ERROR_IO -> errorMsg = context.getString(R.string.mpb_error_io)
            MediaPlayer.MEDIA_ERROR_MALFORMED -> errorMsg = context.getString(R.string.mpb_error_malformed)
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> errorMsg = context.getString(R.string.mpb_error_unsupported)
            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> errorMsg = context.getString(R.string.mpb_error_time_out)
        }

        //if this function return 'false' or not implement OnErrorListener
        //the onCompletion will call back after onError.
        resetPlayer()
        mThreadProxy.submitOnMain {
            playerListener?.onError(ERROR_MEDIA_PLAYER_INTERNAL, errorMsg)
        }
        false
    }

    // created after the listeners so that createPlayer() can attach them
    private var mediaPlayer = createPlayer()

    /**
     * Fires no listener callback. The native release is queued through submitOnAny and
     * super.release() is called without waiting for it.
     */
    public override fun release() {

        //no callback.
        mThreadProxy.submitOnAny {
            mediaPlayer.release()
            Timber.i("mediaPlayer has been released")
        }
        super.release()
    }

    /**
     * Every player built here, including one rebuilt after a server death, gets both listeners and
     * media/music audio routing, using AudioAttributes on API 21+ and the deprecated stream type
     * below it.
     */
    private fun createPlayer(): MediaPlayer {
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setOnCompletionListener(completionListener)
        mediaPlayer.setOnErrorListener(errorListener)

        Timber.d("sdk version: ${Build.VERSION.SDK_INT}")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val builder = AudioAttributes.Builder()
            builder.setUsage(AudioAttributes.USAGE_MEDIA)
            builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            mediaPlayer.setAudioAttributes(builder.build())
        } else {
            @Suppress("DEPRECATION")
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }

        return mediaPlayer
    }

    /**
     *
     * @param uri soundPath
     * @param callback callBack
     */
    fun preparePlayer(uri: Uri, isLooping: Boolean = false, callback: ((isPrepared: Boolean, totalDuration: Long) -> Unit)? = null) {
        // A released box returns here without ever invoking the callback or the listener.
        if (isReleased) return

        resetPlayer()
        mThreadProxy.submitOnAny {
            Timber.d("prepare mediaPlayer with url $uri")
            var isSuccess = true
            try {
                isPrepared = false
                mediaPlayer.isLooping = isLooping
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer.setDataSource(context, uri)
                // prepare() blocks the worker thread until the source is ready, so it is kept off
                // the main thread.
                mediaPlayer.prepare()
                isPrepared = true
                Timber.i("mediaPlayer has been prepared")
            } catch (e: IllegalStateException) {
                if (Log.isLoggable(loggerTag, Log.ERROR)) {
                    Log.e(loggerTag, "preparePlayer error, invoke method in wrong state!")
                }
                e.printStackTrace()
                isSuccess = false
            } catch (e: IOException) {
                if (Log.isLoggable(loggerTag, Log.ERROR)) {
                    Log.e(loggerTag, "preparePlayer error, the sound file does not existed!")
                }
                e.printStackTrace()
                isSuccess = false
            }

            // Duration is read in milliseconds after a successful prepare; for example, a
            // three-minute clip gives 180000. On failure the callback gets (false, 0L) and the
            // listener gets an onError with the prepare message.
            if (isSuccess) {
                val totalDuration = mediaPlayer.duration.toLong()
                mThreadProxy.submitOnMain {
                    callback?.invoke(true, totalDuration)
                    playerListener?.onPreparedPlaying(totalDuration)
                }
            } else {
                mThreadProxy.submitOnMain {
                    callback?.invoke(false, 0L)
                    playerListener?.onError(ERROR_MEDIA_PLAYER_INTERNAL, context.getString(R.string.mpb_error_prepare))
                }
            }
        }
    }

    /**
     * Chains preparePlayer and startPlaying. The listener sees onPreparedPlaying before
     * onStartPlaying, and the callback carries the duration from the prepare step with the success
     * flag from the start step.
     */
    fun prepareAndStartPlaying(uri: Uri, isLooping: Boolean = false, callback: ((isPlaying: Boolean, totalDuration: Long) -> Unit)? = null) {
        preparePlayer(uri, isLooping) { isPrepared, totalDuration ->
            if (isPrepared) {
                startPlaying { isSuccess ->
                    mThreadProxy.submitOnMain {
                        callback?.invoke(isSuccess, totalDuration)
                    }
                }
            } else {
                mThreadProxy.submitOnMain {
                    callback?.invoke(false, totalDuration)
                }
            }
        }
    }

    fun startPlaying(callback: ((Boolean) -> Unit)? = null) {
        if (isReleased) return
        mThreadProxy.submitOnAny {
            var success = false
            // If the player is not prepared, or isCanPlaying is false, success stays false and the
            // failure path below reports onError.
            if (isPrepared && isCanPlaying) {
                try {
                    mediaPlayer.start()
                    Timber.i("mediaPlayer start success")
                    success = true
                } catch (e: IllegalStateException) {
                    if (Log.isLoggable(loggerTag, Log.ERROR)) {
                        Log.e(loggerTag, "startPlaying error, the player does not is prepared state!")
                    }
                    e.printStackTrace()
                }
            }

            // The previous progress task is cancelled before a new one is scheduled, so repeated
            // starts do not leave several tasks reporting positions.
            cancelPlayingTask()
            mThreadProxy.submitOnMain {
                callback?.invoke(success)
                if (success) {
                    schedulePlayingTask()
                    playerListener?.onStartPlaying()
                } else {
                    playerListener?.onError(ERROR_MEDIA_PLAYER_INTERNAL, context.getString(R.string.mpb_error_start_playing))
                }
            }
        }
    }

    fun pausePlaying(callback: ((Boolean) -> Unit)? = null) {
        if (isReleased) return
        mThreadProxy.submitOnAny {
            var success = false
            Timber.i("attempt to pause playing: isPrepare $isPrepared, isPlaying ${mediaPlayer.isPlaying}")
            // Pausing a player that is not playing counts as success, so the listener still gets
            // onStopPlaying(false).
            if (!mediaPlayer.isPlaying) {
                Timber.i("the player does not in Start state.")
                success = true
            } else if (isPrepared) {
                try {
                    // Unlike stopPlaying, pause leaves isPrepared true, so startPlaying can resume
                    // without preparing again.
                    mediaPlayer.pause()
                    Timber.i("pause playing success.")
                    success = true
                } catch (e: IllegalStateException) {
                    if (Log.isLoggable(loggerTag, Log.ERROR)) {
                        Log.e(loggerTag, "pause playing error, the player does not is prepared state!")
                    }
                    e.printStackTrace()
                }
            }

            cancelPlayingTask()
            mThreadProxy.submitOnMain {
                callback?.invoke(success)
                if (success) {
                    playerListener?.onStopPlaying(false)
                } else {
                    playerListener?.onError(ERROR_MEDIA_PLAYER_INTERNAL, context.getString(R.string.mpb_error_stop_playing))
                }
            }
        }
    }

    /**
     * Exposes the inherited isReleased flag that each public operation checks before queuing work.
     */
    fun getIsReleased(): Boolean {
        return isReleased
    }

    fun stopPlaying(callback: ((Boolean) -> Unit)? = null) {
        if (isReleased) return
        mThreadProxy.submitOnAny {
            var success = false
            Timber.i("attempt to stop playing: isPrepare $isPrepared, isPlaying ${mediaPlayer.isPlaying}")
            if (!mediaPlayer.isPlaying) {
                Timber.i("the player does not in playing state.")
                success = true
            } else if (isPrepared) {
                try {
                    mediaPlayer.stop()
                    // After stop() the player needs a new prepare, so isPrepared is cleared and
                    // startPlaying will fail until preparePlayer runs again.
                    isPrepared = false
                    Timber.i("stop playing success.")
                    success = true
                } catch (e: IllegalStateException) {
                    if (Log.isLoggable(loggerTag, Log.ERROR)) {
                        Log.e(loggerTag, "stop playing error, the player does not is prepared state!")
                    }
                    e.printStackTrace()
                }
            }

            cancelPlayingTask()
            mThreadProxy.submitOnMain {
                callback?.invoke(success)
                if (success) {
                    playerListener?.onStopPlaying(false)
                } else {
                    playerListener?.onError(ERROR_MEDIA_PLAYER_INTERNAL, context.getString(R.string.mpb_error_stop_playing))
                }
            }
        }
    }

    /**
     * Runs on the main thread from startPlaying. The position is read on the worker thread and
     * posted back to the main thread for onPlaying.
     */
    private fun schedulePlayingTask() {
        if (isReleased) return

        playingTask = object : TimerTask() {
            override fun run() {
                mThreadProxy.submitOnAny {
                    val curPosition = mediaPlayer.currentPosition.toLong()
                    mThreadProxy.submitOnMain {
                        playerListener?.onPlaying(curPosition)
                    }
                }
            }
        }
        try {
            // A delay of 0 gives an immediate first report, then one every
            // PLAYING_TASK_SCHEDULE_INTERVAL ms. Timer.schedule throws IllegalStateException if
            // the timer or task was already cancelled; that case is only logged and no progress is
            // reported.
            mTimer.schedule(playingTask, 0, PLAYING_TASK_SCHEDULE_INTERVAL)
        } catch (e: IllegalStateException) {
            if (Log.isLoggable(loggerTag, Log.ERROR)) {
                Log.e(loggerTag, "schedule timer task error: $e")
            }
        }

    }

    /**
     * Cancelling only stops future runs; the field keeps the cancelled task until
     * schedulePlayingTask assigns a new one.
     */
    private fun cancelPlayingTask(): TimerTask? {
        playingTask?.cancel()
        return playingTask
    }

    /**
     * reset() returns the player to the Idle state that setDataSource in preparePlayer requires.
     * The progress task is not cancelled here.
     */
    fun resetPlayer() {
        mThreadProxy.submitOnAny {
            try {
                // If stop() throws, reset() still runs, and isPrepared is cleared below.
                try {
                    mediaPlayer.stop()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
                mediaPlayer.reset()
                Timber.i("mediaPlayer has been reset")
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            isPrepared = false
        }
    }


    /**
     * This class invokes every method here through submitOnMain.
     */
    interface PlayerListener {
        fun onPreparedPlaying(totalDuration: Long)
        fun onStartPlaying()
        fun onStopPlaying(finished: Boolean)
        fun onPlaying(curPos: Long)
        fun onError(code: Int, errorMsg: String)
    }

    companion object {
        /**
         * In milliseconds, as Timer.schedule expects.
         */
        private const val PLAYING_TASK_SCHEDULE_INTERVAL: Long = 1000

        /**
         * Every onError raised by this class passes this code; the cause is told apart only by the
         * message.
         */
        private const val ERROR_MEDIA_PLAYER_INTERNAL = -3
    }
}
