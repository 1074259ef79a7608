/*
 * Wraps one MediaPlayer in a process-wide singleton for streaming audio by URL. playUrl resets the
 * player, sets the source and prepares asynchronously, and onPrepared then starts playback. A
 * java.util.Timer task checks once a second from its own thread and, while audio plays, posts to a
 * main-looper handler. That handler works out the progress as a percentage and passes it to the
 * view listener. Two listener slots exist: OnPlayerChangeListener for a view and
 * OnMediaChangeListener for other parties. stop releases everything and clears the singleton, so
 * the next getInstance builds a new one.
 */
package cn.dorvemex.exerciseanalysis.widget;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;

public class Player implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener {

    public MediaPlayer mediaPlayer; // 媒体播放器

    private OnMediaChangeListener onMediaChangeListener;

    private int MSG_WHAT = 4096;

    private boolean isPre = false; // 歌曲是否加载完成

    private Timer mTimer = new Timer();

    private TimerTask myTimeTask;

    private String path;

    /**
     * The last progress percentage, from 0 to 100, computed by the handler. Views read it through
     * getProress to restore their bar.
     */
    private int proress = 0;

    /**
     * While true, a click in MusicPlayerView loads the URL through playUrl instead of calling
     * play.
     */
    private boolean isFristPlaying = true;

    public String getPath() {
        return path;
    }

    boolean isFristPlaying() {
        return isFristPlaying;
    }

    void setFristPlaying(boolean fristPlaying) {
        isFristPlaying = fristPlaying;
    }

    private OnPlayerChangeListener listener;

    /**
     * Stays true until the first playUrl and returns to true in stop. While true, onCompletion
     * does not notify the view listener.
     */
    private Boolean isFristLoadding = true;

    public void setOnPlayerChangeListener(
            OnPlayerChangeListener onPlayerChangeListener) {
        this.listener = onPlayerChangeListener;
    }

    public void setOnMediaChangeListener(
            OnMediaChangeListener onMediaChangeListener) {
        this.onMediaChangeListener = onMediaChangeListener;
    }

    public OnMediaChangeListener getOnMediaChangeListener() {
        return this.onMediaChangeListener;
    }

    @SuppressLint("StaticFieldLeak")
    private static Player mPlayer;

    /**
     * The second null check inside the lock stops two threads from each creating a Player.
     */
    static Player getInstance() {
        if (Player.mPlayer == null) { // 防止多线程运行出现NULL问题
            synchronized (Player.class) {
                if (Player.mPlayer == null) {
                    Player.mPlayer = new Player();
                }
            }
        }
        return Player.mPlayer;
    }

    /**
     * Exceptions are only printed, so mediaPlayer may stay null, and the methods below check it.
     */
    private Player() {
        try {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnPreparedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * Both listeners are told playback started even when mediaPlayer is null.
     */
    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

        if (listener != null) {
            listener.onMediaPlayStart();
        }
        if (onMediaChangeListener != null) {
            onMediaChangeListener.onMediaPlayStart();
        }
    }

    public void playUrl(String url) {
        // The URL is stored before any prefix is added, so getPath comparisons in views use the
        // caller's form.
        this.path = url;
        // Relative paths are resolved against the content host
        if (!url.startsWith("http")) {
            url = "http://content.example" + url;
        }
        try {
            this.mediaPlayer.reset();
            this.proress = 0;
            // The flag turns false only after prepareAsync returns. If setDataSource or
            // prepareAsync throws, it stays true and the next click tries playUrl again.
            this.isFristPlaying = true;
            this.mediaPlayer.setDataSource(url);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            mediaPlayer.prepareAsync();
            this.isFristPlaying = false;
            this.isFristLoadding = false;
            if (onMediaChangeListener != null) {
                onMediaChangeListener.onMediaPlayStart();
            }
            // Any earlier task is cancelled, so a single task checks each second. The new one runs
            // at once and then every 1000 ms.
            if (mTimer != null && myTimeTask != null) {
                myTimeTask.cancel();
            }
            myTimeTask = new TimerTask();
            mTimer.schedule(myTimeTask, 0, 1000);
        } catch (IllegalArgumentException | SecurityException | IOException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The media listener learns of a pause through onMediaPlayEnd. This interface has no pause
     * callback.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (listener != null) {
            listener.onPause();
        }
        if (onMediaChangeListener != null) {
            onMediaChangeListener.onMediaPlayEnd();
        }
    }

    /**
     * Releases the MediaPlayer, clears the singleton if it is still this instance and cancels the
     * Timer. After this call, this instance cannot schedule ticks again. Calls from the main and
     * the Timer thread run one at a time, and a repeated call does no harm.
     */
    public synchronized void stop() {
        Log.d("test", "stop isPre:" + isPre);
        if (mediaPlayer != null) {
            try {
                // stop can throw IllegalStateException in some player states, so it is caught to
                // let release still run.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        this.listener = null;
        this.onMediaChangeListener = null;
        this.isPre = false;
        this.proress = 0;
        this.isFristPlaying = true;
        this.isFristLoadding = true;
        if (mPlayer == this) {
            mPlayer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer=null;
        if (myTimeTask != null) {
            myTimeTask.cancel();
        }
        myTimeTask = null;
    }

    /**
     * Returns the player to idle and clears the progress. It marks the first play so the next
     * click reloads the URL. The timer and listeners are left in place.
     */
    public void reset() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
        }
        Log.d("test", "reset isPre:" + isPre);
        this.isPre = false;
        this.proress = 0;
        this.isFristPlaying = true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
        // This percentage is only logged.
        int currentProgress = this.mediaPlayer.getCurrentPosition()
                * 100
                / this.mediaPlayer.getDuration();
        Log.e(currentProgress + "% play", bufferingProgress + " buffer");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!this.isFristLoadding) {
            if (this.listener != null) {
                this.listener.onMediaPlayEnd();
            }
        }
        if (onMediaChangeListener != null) {
            onMediaChangeListener.onMediaPlayEnd();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation ends, so playUrl always leads to automatic play.
        mp.start();
        this.isPre = true;
        Log.d("test", "prepare isPre:" + isPre);
        if (listener != null) {
            listener.onMediaPlayStart();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after an error, so errors reach
        // listeners as the end of playback.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    int getProress() {
        return proress;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // mediaPlayer is null after stop, and a tick still queued is then dropped.
            if (mediaPlayer == null) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                // The percentage is computed in int arithmetic before widening. For example, 45000
                // ms of 180000 gives 25. The duration > 0 check skips streams whose length is not
                // yet known.
                long pos = position * 100 / duration;
                proress = (int) pos;
                if (listener != null) {
                    listener.onProgressChange((int) pos);
                }
            }
        }
    };


    /**
     * This runs on the Timer thread and only posts a message, so the position is read on the main
     * thread. Any exception from isPlaying stops the whole player, and stop is synchronized
     * against calls from the main thread.
     */
    class TimerTask extends java.util.TimerTask {

        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            try {
                if (mediaPlayer.isPlaying()) {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                stop();
            }
        }
    }


    public interface OnPlayerChangeListener {

        void onProgressChange(int process);

        void onMediaPlayStart();

        void onMediaPlayEnd();

        void onPause();

        void onResume();
    }


    public interface OnMediaChangeListener {

        void onMediaPlayStart();

        void onMediaPlayEnd();

    }

}
