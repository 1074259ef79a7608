/*
 * Relays speech-evaluation engine callbacks to the ExerciseFragment. onBegin and onEnd post
 * runnables to the fragment's handler for UI work, while onResult directly counts the recording
 * and passes the JSON result to the fragment's scoring methods. The VAD, ready, playback and
 * volume callbacks only log.
 */
package com.dralatro.live.education.module.homework

import android.util.Log

import com.dralatro.singsoundlib.SingSoundEngine

import org.json.JSONObject

/**
 * Description : SingSoundEngine.EngineListener callback
 */
internal class FragmentEngineListener(val fragment: ExerciseFragment) : SingSoundEngine.EngineListener {

    override fun onBegin() {

        fragment.handler?.post(OnBeginRunnable(this))
    }

    override fun onResult(result: JSONObject?) {

        fragment.voiceCount++
        fragment.judgeHighScore(result)
        fragment.dealWithSpokenResult(result)
    }

    override fun onEnd(code: Int, msg: String?) {

        // End events that arrive while the fragment is paused are dropped, so the decoder's spoken
        // state is left unchanged.
        if (fragment.isPaused) return
        fragment.handler?.post(OnEndRunnable(this, code))
    }

    override fun onFrontVadTimeOut() {
        Log.v(fragment.TAG, "---onFrontVadTimeOut---")
    }

    override fun onBackVadTimeOut() {
        Log.v(fragment.TAG, "---onBackVadTimeOut---")
    }

    override fun onReady() {
        Log.v(fragment.TAG, "---onReady---")
    }

    /**
     * 播放结束
     */
    override fun onPlayCompleted() {
        Log.v(fragment.TAG, "---onPlayCompleted---")
    }

    /**
     * function:音量监听回调
     * param :音量
     * return：void
     */
    override fun onUpdateVolume(volume: Int) {
        Log.i(fragment.TAG, "音量$volume")
    }
}
