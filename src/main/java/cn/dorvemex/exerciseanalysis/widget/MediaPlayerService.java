/*
 * Bound service that owns one MediaPlayer and exposes it through the MediaPlayerController binder.
 * loadUrl resets the player onto a new source and prepares it asynchronously. onPrepared then
 * starts and at once pauses it, leaving it ready for play. play and pause forward to the player
 * and report to the single state listener, which also hears endPlaying on completion. The listener
 * is dropped when clients unbind, and the player is released when the service is destroyed.
 */
package cn.dorvemex.exerciseanalysis.widget;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.io.IOException;

public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener {

    /**
     * Created in onCreate and set to null after release in onDestroy; only isPlaying guards
     * against the null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * The last url handed to the player; it is "" before any load and after a failed one.
     */
    private String path = "";


    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this); // 当调用prepareAsync()之后, 准备完成时会回调
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clears the listener so no callbacks reach clients that have disconnected.
        onMediaPlayerStateChangeListener = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The controller is an inner class, so every instance drives this service's one player and
        // listener.
        return new MediaPlayerController();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(onMediaPlayerStateChangeListener != null) {
            onMediaPlayerStateChangeListener.endPlaying();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starting and then pausing leaves the player paused at the beginning, a state from which
        // play can call start.
        mp.start();
        mp.pause();
    }

    /**
     * Prepares the current source again asynchronously; onPrepared then leaves it paused.
     */
    public void start(){
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.prepareAsync();
    }

    public class MediaPlayerController extends Binder{

        void loadUrl(String url){
            if(!url.startsWith("http")){
                url = "http://media.example"+url;
            }
            // Reloading the current url returns early so playback is not reset. path is recorded
            // before setDataSource and cleared again if that call throws, so the url can be retried.
            if(url.equals(path)){
                return;
            }
            path = url;
            try {
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // reset returns the player to its idle state, which setDataSource requires.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                path = "";
                e.printStackTrace();
            }
        }

        public void play(){
            mediaPlayer.start();

            if(onMediaPlayerStateChangeListener != null) {
                onMediaPlayerStateChangeListener.startPlaying();
            }
        }


        public void pause(){
            mediaPlayer.pause();

            if(onMediaPlayerStateChangeListener != null) {
                onMediaPlayerStateChangeListener.pausePlaying();
            }
        }
        public long getMusicDuration(){
            return mediaPlayer.getDuration();
        }
        public long getPosition(){
            return mediaPlayer.getCurrentPosition();
        }

        /**
         * Checks for null, unlike the other methods, so it can answer false after onDestroy.
         */
        public Boolean isPlaying(){
            if(mediaPlayer!=null){
                return mediaPlayer.isPlaying();
            }
            return false;
        }

        /**
         * Package-private, so only code in this package can register the listener, and a new one
         * replaces the old.
         */
        void setOnMediaPlayerStateChangeListener(OnMediaPlayerStateChangeListener listener){
            onMediaPlayerStateChangeListener = listener;
        }

    }
    private OnMediaPlayerStateChangeListener onMediaPlayerStateChangeListener;
    interface OnMediaPlayerStateChangeListener{
       void startPlaying();

       void pausePlaying();

       void endPlaying();
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it goes on to call
     * onCompletion and the listener hears endPlaying.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
          //系统错误时回调
        return false;
    }

}
