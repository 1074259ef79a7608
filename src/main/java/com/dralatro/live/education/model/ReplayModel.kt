/*
 * Loads replay info for a lesson once and caches it. The first fetch calls ReplayApis with
 * lessonID and preview and stores the emitted value; later fetches return it through
 * Observable.just without a server call.
 */
package com.dralatro.live.education.model

import android.content.Context

import com.dralatro.live.education.feature.IRePlayModel
import com.dralatro.live.education.module.replay.ReplayApis
import com.dralatro.live.education.module.replay.ReplayInfo

import io.reactivex.Observable

class ReplayModel(
    context: Context,
    val lessonID: String,
    val preview: Int = 0
) : Model(context), IRePlayModel {

    private var replayInfo: ReplayInfo? = null
    override fun fetchReplayInfo(): Observable<ReplayInfo> {
        // A local copy lets the null check smart-cast the mutable property.
        val replayInfo = this.replayInfo
        return if(replayInfo != null) Observable.just(replayInfo)
        else ReplayApis.server.getReplayInfo(lessonID, preview).doOnNext {
            this.replayInfo = it
        }
    }

    override fun getReplayInfo(): ReplayInfo? {
        return replayInfo
    }
}
