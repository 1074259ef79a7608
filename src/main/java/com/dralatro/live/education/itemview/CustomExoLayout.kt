/*
 * Frame layout that hosts a CustomExoPlayerView with id player_view and turns that view's gesture
 * callbacks into an on-screen overlay. Once inflated, it registers itself as the player view's
 * listener. Volume and brightness calls show the level dialog with a seek bar, drag-to-seek calls
 * show the time dialog with a clamped preview position, and each finger lift hides both dialogs.
 * The final seek offset is not applied here but is passed to seekListener, so the owner must set
 * that listener for the gesture to affect playback.
 */
package com.dralatro.live.education.itemview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dralatro.live.education.R
import com.dralatro.live.education.widget.MySeekBar

class CustomExoLayout(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs),
    CustomExoPlayerView.OnCustomPlayListener {
    val TAG = CustomExoLayout::class.java.simpleName
    val key = "first"
    var preferences =
        context.getSharedPreferences("playProvision", Context.MODE_PRIVATE)
    /**
     * Read once, at construction, from the playProvision preferences; it is true when the first
     * key has never been stored.
     */
    var state: Boolean = preferences.getBoolean(key, true)

    /**
     * Runs after the children are inflated, so the player_view child can be found here; the layout
     * must contain that child.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        provision()
        findViewById<CustomExoPlayerView>(R.id.player_view).controllListener = this
    }

    override fun volume(progress: Int, max: Int) {
        findViewById<RelativeLayout>(R.id.briAndVolDialog).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.seekDialog).visibility = GONE
        findViewById<TextView>(R.id.title).text = resources.getString(R.string.title_volume)
        findViewById<ImageView>(R.id.img).setImageResource(R.drawable.replay_volume_img)
        findViewById<MySeekBar>(R.id.seekbar).max = max
        findViewById<MySeekBar>(R.id.seekbar).progress = progress
    }

    /**
     * progress is an offset in milliseconds from the current position, not an absolute time. The
     * previewed position is clamped to 0..duration, and the arrow icon shows whether it lies ahead
     * of or behind the current position. No seek happens here.
     */
    override fun playProgress(progress: Long) {
        findViewById<RelativeLayout>(R.id.briAndVolDialog).visibility = GONE
        findViewById<LinearLayout>(R.id.seekDialog).visibility = VISIBLE

        if (findViewById<CustomExoPlayerView>(R.id.player_view).player != null) {
            val player = findViewById<CustomExoPlayerView>(R.id.player_view).player
            var position = player.currentPosition + progress
            val timeline = player.currentTimeline
            if (position < 0) {
                position = 0
            } else if (position > player.duration) {
                position = player.duration
            }
            findViewById<TextView>(R.id.time).text = usToStr(position)
            if (position > player.currentPosition) {
                findViewById<ImageView>(R.id.orientation).setImageResource(R.drawable.replay_progress_forward)

            } else {
                findViewById<ImageView>(R.id.orientation).setImageResource(R.drawable.replay_progress_back)
            }
        }
    }

    override fun brightness(progress: Int, max: Int) {
        findViewById<RelativeLayout>(R.id.briAndVolDialog).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.seekDialog).visibility = GONE
        findViewById<TextView>(R.id.title).text = resources.getString(R.string.title_brightness)
        findViewById<ImageView>(R.id.img).setImageResource(R.drawable.replay_brightness_img)
        findViewById<MySeekBar>(R.id.seekbar).max = max
        findViewById<MySeekBar>(R.id.seekbar).progress = progress
    }

    /**
     * Called once when the drag ends. The offset is only forwarded, so without seekListener the
     * drag does not move playback.
     */
    override fun seek(progress: Long) {
        seekListener?.onSeek(progress)
    }

    override fun fingerUp() {
        findViewById<RelativeLayout>(R.id.briAndVolDialog).visibility = GONE
        findViewById<LinearLayout>(R.id.seekDialog).visibility = GONE
    }

    private fun provision() {
    }

    fun Logd(msg: String) {
    }

    companion object {
        /**
         * Formats milliseconds as mm:ss. The 500 ms added before dividing lets a value within half
         * a second of a full minute count as that minute: 59800 gives 1 minute and round(-0.2) = 0
         * seconds, so 01:00. 75400 gives 1 minute and round(15.4) = 15, so 01:15.
         */
        fun usToStr(duration: Long): String {
            var dealyMin = (duration + 500) / (1000 * 60)
            var minStr = ""
            if (dealyMin < 10) {
                minStr += "" + "0"
            }
            minStr += "" + dealyMin + ":"
            var dealySec = Math.round(
                (duration - dealyMin * (1000 * 60)).toFloat() / 1000
            )
            if (dealySec < 10) minStr += "0"
            minStr += "" + dealySec
            return minStr
        }
    }

    /**
     * Implemented by the owner of the layout; onSeek receives the final seek offset in
     * milliseconds.
     */
    interface PlayGroupListener {
        fun onSeek(progress: Long)
        fun provision(state: Boolean)
    }

    var seekListener: PlayGroupListener? = null
}
