// Stand-in for the maker's SingSound speech-scoring engine (com.dralatro.singsoundlib.SingSoundEngine): no vendor engine here, so it records nothing and scores nothing; it only reports begin/end/playback to its listener.
package com.dralatro.singsoundlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class SingSoundEngine {

    public interface EngineListener {
        void onBegin();

        void onReady();

        void onResult(JSONObject result);

        void onEnd(int code, String msg);

        void onUpdateVolume(int volume);

        void onFrontVadTimeOut();

        void onBackVadTimeOut();

        void onPlayCompleted();
    }

    /** getInitStatus() value once initEngineNative has run. */
    public static final int STATUS_READY = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EngineListener listener;
    private int initStatus;
    private boolean recording;

    public void initEngineNative(Context context) {
        initStatus = STATUS_READY;
        handler.post(() -> {
            if (listener != null) listener.onReady();
        });
    }

    public int getInitStatus() {
        return initStatus;
    }

    public void setEngineListener(EngineListener listener) {
        this.listener = listener;
    }

    public void startRecord(String words) {
        begin();
    }

    public void startRecordChinese(String words, int type) {
        begin();
    }

    private void begin() {
        recording = true;
        handler.post(() -> {
            if (listener != null) listener.onBegin();
        });
    }

    /** Ends the recording; no result comes, as nothing is scored. */
    public void stopRecord() {
        if (!recording) return;
        recording = false;
        handler.post(() -> {
            if (listener != null) listener.onEnd(0, "no speech engine");
        });
    }

    public void cancelRecord() {
        recording = false;
    }

    public void playBack() {
        handler.post(() -> {
            if (listener != null) listener.onPlayCompleted();
        });
    }

    public void stopPlayBack() {
    }
}
