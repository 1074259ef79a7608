/*
 * Tracks one pending score event and asks the server for score credit only if that event lasted
 * its minimum time. setAddScoreEvent must run first to record the type, start time and ext ID.
 * onActivityResult, onReplayAddScore or addScoreAndShowDialog then use that state through
 * canAddScore, which clears the type on every call. A recorded credit opens a CreditRewardDialog
 * on the main thread. State lives in this singleton, so a new event replaces any pending one.
 */
package com.dralatro.live.education.util

import android.content.Context
import android.content.Intent
import com.dralatro.live.education.activity.BaseActivity
import com.dralatro.live.education.apis.AddScoreApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.widget.CreditRewardDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

object AddScoreEvent {

    /**
     * Minimum durations in milliseconds per event type; any other type gets 0, which canAddScore
     * treats as never qualifying.
     */
    private const val DEFAULT_TIME_HANDOUT = 30000L
    private const val DEFAULT_TIME_REPORT = 10000L
    private const val DEFAULT_TIME_REPLAY = 180000L

    private var scoreEventType = 0
    private var scoreEventStartTimeMs = 0L
    private var scoreEventExtID = ""

    /**
     * Start time is stamped only for positive types, so clearing with 0 keeps the previous start
     * time.
     */
    private fun setScoreEventType(type: Int) {
        scoreEventType = type
        if (scoreEventType > 0) {
            scoreEventStartTimeMs = System.currentTimeMillis()
        }
    }

    fun setAddScoreEvent(eventType: Int, eventExtID: String) {
        setScoreEventType(eventType)
        scoreEventExtID = eventExtID
    }

    /**
     * Returns the pending event type if it has lasted at least its minimum time, otherwise 0.
     * The pending event is cleared either way.
     */
    private fun canAddScore(): Int {
        val now = System.currentTimeMillis()
        val minTime = when (scoreEventType) {
            2 -> DEFAULT_TIME_HANDOUT
            3 -> DEFAULT_TIME_REPORT
            5 -> DEFAULT_TIME_REPLAY
            else -> 0L
        }
        val type = scoreEventType
        setScoreEventType(0)
        val startTime = scoreEventStartTimeMs
        // Example: type 3 started 12000 ms ago gives 12000 >= 10000 and returns 3; after 8000 ms
        // it returns 0, and since the type is already cleared, a retry also returns 0.
        if (startTime != 0L && minTime != 0L && now - startTime >= minTime) {
            return type
        }
        return 0
    }

    fun onActivityResult(context: BaseActivity, code: Int, data: Intent?) {
        when (code) {
            4097 -> addScoreAndShowDialog(context)
            4098 -> addScoreAndShowDialog(context)
            4099 -> {
                if (data != null) {
                    val since = data.getLongExtra("since", 0L)
                    val total = data.getLongExtra("total", 0L)
                    onReplayAddScore(context, since, total)
                }
            }
        }
    }

    fun onReplayAddScore(context: BaseActivity, since: Long, total: Long) {
        val json = JSONObject()
        // Caps since at total, so since 200 with total 180 sends 180.
        json.put("since", if (since >= total) total else since)
        json.put("total", total)
        addScoreAndShowDialog(context, json.toString())
    }

    fun addScoreAndShowDialog(activity: BaseActivity, jsonData: String? = "") {
        val type = canAddScore()
        // No network call happens when nothing qualified.
        if (type == 0) return
        AddScoreApis.server.addScore(scoreEventExtID, Personal.uid, type, if (jsonData.isNullOrEmpty()) null else jsonData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.recorded && it.add_score > 0) {
                        showCreditRewardDialog(activity, type, it.add_score, it.add_experience,
                                if (it.add_limit <= 0) -1 else it.add_limit - it.add_num)
                    }
                }, { it.printStackTrace() })
    }

    fun showCreditRewardDialog(context: Context?, type: Int, credit: Int, exp: Int, limit: Int = -1,
                               onReceive: ((CreditRewardDialog) -> Unit)? = null) {
        if (context == null) return
        CreditRewardDialog.Builder(context).apply { onClickReceive = onReceive }.build().showDialog(type, credit, exp, limit)
    }

}
