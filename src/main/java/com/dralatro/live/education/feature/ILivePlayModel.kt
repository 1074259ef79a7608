/*
 * RTMP info source that can fetch the info as an Observable or read it directly as a nullable
 * value.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.data.LiveRTMPBean

import io.reactivex.Observable

interface ILivePlayModel : IModel {

    fun fetchRTMPInfo(): Observable<LiveRTMPBean>

    fun getRTMPInfo(): LiveRTMPBean?

}
