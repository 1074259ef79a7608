// Stand-in for the maker's SingSound speech-scoring engine (com.dralatro.singsoundlib.SingSoundEngine): no vendor engine here, so it records nothing; it takes the text to read as read and gives every word (every character in Chinese) 100, reporting begin, ready, result, end and playback to its listener.
package com.dralatro.singsoundlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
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
    private String text = "";
    private boolean chinese;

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
        text = words;
        chinese = false;
        begin();
    }

    public void startRecordChinese(String words, int type) {
        text = words;
        chinese = true;
        begin();
    }

    private void begin() {
        recording = true;
        handler.post(() -> {
            if (listener != null) listener.onBegin();
        });
    }

    /** Ends the recording: the result, then the end. */
    public void stopRecord() {
        if (!recording) return;
        recording = false;
        JSONObject result = result();
        handler.post(() -> {
            if (listener != null) listener.onResult(result);
            if (listener != null) listener.onEnd(0, "");
        });
    }

    private JSONObject result() {
        try {
            JSONArray details = new JSONArray();
            for (String word : chinese ? text.replaceAll("\\s", "").split("") : text.trim().split("[^\\p{L}\\p{N}']+")) {
                if (!word.isEmpty()) details.put(new JSONObject().put(chinese ? "chn_char" : "char", word).put("score", 100));
            }
            return new JSONObject().put("errId", 0).put("result", new JSONObject().put("overall", 100)
                    .put("integrity", 100).put("pron", 100).put("fluency", new JSONObject().put("overall", 100))
                    .put("details", details));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
