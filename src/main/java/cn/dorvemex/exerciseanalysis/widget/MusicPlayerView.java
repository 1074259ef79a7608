/*
 * Gives a play/pause button and a progress bar that drive and reflect the shared Player singleton.
 * setPath stores the URL and runs initViews, which looks up the views and syncs them with the
 * player through reset. It then makes this view the Player's OnPlayerChangeListener, replacing any
 * listener set before. A click runs control, which checks the network and the path, then pauses,
 * resumes or loads the URL again. Views stay null until setPath runs, so reset, control and the
 * callbacks need it first.
 */
package cn.dorvemex.exerciseanalysis.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.dorvemex.exerciseanalysis.R;

import java.util.Objects;

public class MusicPlayerView extends LinearLayout {

    private String TAG = "MusicPlayer";
    private ProgressBar mProgressBar;
    private ImageView controlBtn;
    private String path;
    private boolean isTurnOn = true;
    private Context context;
    private int playCount = 0;
    private OnPlayerChangeListener onPlayerChangeListener;


    public MusicPlayerView(Context context) {
        this(context, null);
    }

    public MusicPlayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.music_player_view, this);
    }

    public void setOnPlayerChangeListener(OnPlayerChangeListener onPlayerChangeListener) {
        this.onPlayerChangeListener = onPlayerChangeListener;
    }

    private void initViews() {
        mProgressBar = (ProgressBar) findViewById(R.id.music_progress);
        controlBtn = (ImageView) findViewById(R.id.music_control);
        // This brings the icon and bar in line with whatever the singleton is already doing before
        // the listener is attached.
        reset();
        controlBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                control();
            }
        });
        // The Player keeps only one such listener, so the view that called setPath last receives
        // progress and state callbacks.
        Player.getInstance().setOnPlayerChangeListener(new Player.OnPlayerChangeListener() {
            @Override
            public void onProgressChange(int p) {
                mProgressBar.setProgress(p);
            }

            @Override
            public void onMediaPlayStart() {
                Log.i(TAG, "start>>>");
                // The outer listener is called without a null check, so setOnPlayerChangeListener
                // must run before playback starts or ends.
                onPlayerChangeListener.onPlayerStart();
            }

            @Override
            public void onMediaPlayEnd() {
                controlBtn.setBackgroundResource(R.mipmap.turn_off);
                mProgressBar.setProgress(100);
                // Setting this makes the next click reload the URL through playUrl instead of
                // resuming a finished player.
                Player.getInstance().setFristPlaying(true);
                onPlayerChangeListener.onPlayerEnd();
            }

            @Override
            public void onPause() {
                controlBtn.setBackgroundResource(R.mipmap.turn_off);
            }

            @Override
            public void onResume() {
                controlBtn.setBackgroundResource(R.mipmap.turn_on);
            }
        });
    }

    public void setPath(String path) {
        this.path = path;
        initViews();
    }

    public String getPath() {
        return this.path;
    }

    public void reset() {
        if (Player.getInstance().isPlaying()) {
            // If the singleton is playing a different path, it is reset, so this view starts fresh
            // on its next click. If the path matches, the view shows the on icon and the last
            // stored percentage.
            if (!Objects.equals(this.path, Player.getInstance().getPath())) {
                Player.getInstance().reset();
                controlBtn.setBackgroundResource(R.mipmap.turn_off);
            } else {
                controlBtn.setBackgroundResource(R.mipmap.turn_on);
                mProgressBar.setProgress(Player.getInstance().getProress());
            }
        } else {
            controlBtn.setBackgroundResource(R.mipmap.turn_off);
        }
    }

    /**
     * getInstance creates the singleton when none exists. Player.stop also clears it, so a later
     * call builds a new Player.
     */
    public void stopPlayer() {
        if (Player.getInstance() != null) {
            Player.getInstance().stop();
        }
    }


    public void pausePlayer() {
        if (Player.getInstance() != null) {
            Player.getInstance().pause();
        }
    }

    public void resumePlayer() {
        if (Player.getInstance() != null) {
            Player.getInstance().play();
        }
    }

    private void control() {
        if (context == null) {
            return;
        }
        // A toast is shown and nothing is played when isNetworkAvailable returns false.
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, "网络状况不可用,请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // When the player is playing, the click pauses it, whichever path it holds.
        if (Player.getInstance().isPlaying()) {
            controlBtn.setBackgroundResource(R.mipmap.turn_off);
            Player.getInstance().pause();
        } else {
            // While isFristPlaying is set or another path is loaded, the URL is loaded from
            // scratch. Otherwise the prepared player is resumed.
            if (Player.getInstance().isFristPlaying()
                    || !Objects.equals(this.path, Player.getInstance().getPath())) {
                controlBtn.setBackgroundResource(R.mipmap.turn_on);
                Player.getInstance().playUrl(path);
            } else {
                controlBtn.setBackgroundResource(R.mipmap.turn_on);
                Player.getInstance().play();
            }
        }
    }


    public interface OnPlayerChangeListener {
        void onPlayerStart();

        void onPlayerEnd();
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network is both connected
     * and in the CONNECTED state. Every other case returns false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}
