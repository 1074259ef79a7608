/*
 * Shows a play/pause button and a progress bar that control audio playback through a bound
 * MediaPlayerService. Callers first run initAndStartService, which stores the path and looks up
 * the button, and then connect, which starts and binds the service. onServiceConnected takes the
 * controller, loads the path, syncs the icon and progress, and registers a state listener. That
 * listener posts START, END and PAUSE codes to a main-looper handler, which updates the icon and
 * runs a once-a-second REFRESH loop while audio plays. unBind, onDestory and onDetachedFromWindow
 * release the binding, and only onDestory also stops the service.
 */
package cn.dorvemex.exerciseanalysis.widget;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.dorvemex.exerciseanalysis.R;

public class MediaPlayerView extends LinearLayout implements View.OnClickListener, ServiceConnection {

    private final String TAG = MediaPlayerView.class.getSimpleName();
    private RelativeLayout mControlLy;
    private ButtonProgressBar mProgressBar;
    private ImageView mControlIv;
    /**
     * The view's own idea of whether audio is playing. Clicks flip it, and START, END and PAUSE
     * messages set it.
     */
    private Boolean isturnOn = true;
    private Context context;
    private String path = null;
    private boolean isBind = false;
    private boolean isServiceConnected = false;
    private OnPlayChangeListener onPlayChangeListener;
    private MediaPlayerService.MediaPlayerController mediaPlayerController;
    /**
     * The last message code that arrived while no controller was bound. -1 means none is pending.
     */
    private int state = -1;

    private static final int MEDIA_PLAYER_START = 257;
    private static final int MEDIA_PLAYER_END = 258;
    private static final int MEDIA_PLAYER_PAUSE = 259;
    private static final int MEDIA_PLAYER_REFRESH = 260;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Before the service connects there is no controller to query, so the code is kept in
            // state and replayed from onServiceConnected.
            if (mediaPlayerController == null) {
                state = msg.what;
                return;
            }
            switch (msg.what) {
                case MEDIA_PLAYER_START:
                    isturnOn = true;
                    mControlIv.setBackgroundResource(R.mipmap.turn_on);
                    if (mediaPlayerController.isPlaying()) {
                        // A START message begins the progress loop, but only if the controller
                        // reports that it is playing.
                        sendEmptyMessage(MEDIA_PLAYER_REFRESH);
                    }
                    break;
                case MEDIA_PLAYER_END:
                    isturnOn = false;
                    setProgress(0);
                    mControlIv.setBackgroundResource(R.mipmap.turn_off);
                    break;
                case MEDIA_PLAYER_PAUSE:
                    isturnOn = false;
                    mControlIv.setBackgroundResource(R.mipmap.turn_off);
                    break;

                case MEDIA_PLAYER_REFRESH:
                    // The loop ends here once playback stops. Removing REFRESH in unBind also ends
                    // it.
                    if (!mediaPlayerController.isPlaying()) {
                        return;
                    }
                    // The 100L keeps the multiplication in long arithmetic before the division.
                    // For example, position 30000 and duration 120000 give 30000*100/120000 = 25.
                    int p = (int) (mediaPlayerController.getPosition() * 100L / mediaPlayerController.getMusicDuration());
                    setProgress(p);
                    // The handler reposts itself every 1000 ms, so the bar moves about once a
                    // second.
                    sendEmptyMessageDelayed(MEDIA_PLAYER_REFRESH, 1000);
                    break;
            }
        }
    };

    public MediaPlayerView(Context context) {
        this(context, null);
    }

    public MediaPlayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.music_player_view, this);
    }


    public void setOnPlayChangeListener(OnPlayChangeListener onPlayChangeListener) {
        this.onPlayChangeListener = onPlayChangeListener;
    }

    /**
     * The bar is looked up on every call, so this works before initAndStartService has run.
     */
    public void setProgress(int progress) {
        mProgressBar = (ButtonProgressBar) findViewById(R.id.music_progress);
        mProgressBar.setProgress(progress);
    }

    /**
     * This must run before the service connects, because onServiceConnected uses mControlIv and
     * the stored path.
     */
    public void initAndStartService(String path) {
        this.path = path;
        mProgressBar = (ButtonProgressBar) findViewById(R.id.music_progress);
        mControlIv = (ImageView) findViewById(R.id.music_control);
        mControlLy = (RelativeLayout) findViewById(R.id.root_music_control);
        mControlLy.setOnClickListener(this);
        Log.d(TAG, "isBind: " + isBind);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until onServiceConnected has supplied a controller.
        if (mediaPlayerController == null) {
            return;
        }
        // The flag is flipped before acting, so its new value decides whether to play or pause. It
        // then tells the outer listener which one happened.
        isturnOn = !isturnOn;
        if (isturnOn) {
            mediaPlayerController.play();
            mControlIv.setBackgroundResource(R.mipmap.turn_on);
            if (this.onPlayChangeListener != null) {
                this.onPlayChangeListener.play();
            }
        } else {
            mediaPlayerController.pause();
            mControlIv.setBackgroundResource(R.mipmap.turn_off);
            if (this.onPlayChangeListener != null) {
                this.onPlayChangeListener.pause();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "onServiceConnected");
        isServiceConnected = true;
        mediaPlayerController = (MediaPlayerService.MediaPlayerController) service;
        // This loads the path stored by initAndStartService.
        mediaPlayerController.loadUrl(this.path);
        if (mediaPlayerController.isPlaying()) {
            mControlIv.setBackgroundResource(R.mipmap.turn_on);
            // Sending START here also starts the REFRESH loop, since the controller is playing.
            handler.sendEmptyMessage(MEDIA_PLAYER_START);
            setProgress((int) (mediaPlayerController.getPosition() * 100L / mediaPlayerController.getMusicDuration()));
        } else {
            isturnOn = false;
            setProgress(0);
            mControlIv.setBackgroundResource(R.mipmap.turn_off);
        }
        mediaPlayerController.setOnMediaPlayerStateChangeListener(new MediaPlayerService.OnMediaPlayerStateChangeListener() {
            @Override
            public void startPlaying() {
                handler.sendEmptyMessage(MEDIA_PLAYER_START);
            }

            @Override
            public void endPlaying() {
                handler.sendEmptyMessage(MEDIA_PLAYER_END);
            }

            @Override
            public void pausePlaying() {
                handler.sendEmptyMessage(MEDIA_PLAYER_PAUSE);
            }
        });
        // Replay a state change that arrived before the service was connected
        if (state != -1) {
            handler.sendEmptyMessage(state);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected");
        isServiceConnected = false;
        mediaPlayerController = null;
    }

    public void connect() {
        // Any earlier binding is dropped first, so repeated calls keep at most one binding.
        // startService keeps the service alive after unbinding, until onDestory stops it.
        unBind();
        Intent intent = new Intent(context, MediaPlayerService.class);
        context.startService(intent);
        // isBind records whether bindService succeeded. unBind and onDestory act only when it is
        // true.
        isBind = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void onPause() {
        // This pauses only if a controller is bound and playing. Otherwise it does nothing.
        if (mediaPlayerController != null && mediaPlayerController.isPlaying()) {
            mediaPlayerController.pause();
        }
    }

    /**
     * This does nothing unless bound. Removing REFRESH stops the progress loop; the controller
     * reference itself is not cleared here.
     */
    public void unBind() {
        if (isBind) {
            Log.i(TAG, "unbind");
            context.unbindService(this);
            isBind = false;
            handler.removeMessages(MEDIA_PLAYER_REFRESH);
            isServiceConnected = false;
        }
    }

    public void onDestory() {
        Log.d(MediaPlayerView.class.getSimpleName(), "onDestory isServiceConnected:" + isServiceConnected);
        // This unbinds if bound, then stops the service. An IllegalArgumentException thrown by
        // either call is caught and only logged.
        final Intent intent = new Intent(this.context, MediaPlayerService.class);
        try {
            if (isBind) {
                context.unbindService(this);
                isBind = false;
                isServiceConnected = false;
            }
            context.stopService(intent);
        } catch (IllegalArgumentException e) {
            Log.d("MediaPlayerView", "Service not registered:");
        }
    }

    /**
     * If a view is removed, rather than just being made invisible, then
     * onDetachedFromWindow will be called.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(MediaPlayerView.class.getSimpleName(), "onDetachedFromWindow isServiceConnected:" + isServiceConnected);
        // Detaching only unbinds. The service was started with startService and keeps running.
        unBind();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    /**
     * play and pause are called only from onClick. Changes reported by the service do not reach
     * this listener.
     */
    public interface OnPlayChangeListener {
        void play();

        void pause();
    }
}
