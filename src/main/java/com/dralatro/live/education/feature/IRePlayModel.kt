/*
 * Replay model: fetchReplayInfo loads info as an observable, and getReplayInfo returns it or null.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.module.replay.ReplayInfo

import io.reactivex.Observable

interface IRePlayModel : IModel {

    fun fetchReplayInfo(): Observable<ReplayInfo>
    fun getReplayInfo(): ReplayInfo?
}
