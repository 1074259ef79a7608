/*
 * Live status data source. getLiveInfo returns a nullable LiveBean directly, while fetchLiveInfo
 * and fetchLiveStatus return Observables.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.data.LiveBean
import com.dralatro.live.education.data.LiveStatusBean

import io.reactivex.Observable

interface ILiveStatusModel : IModel {

    fun getLiveInfo(): LiveBean?

    fun fetchLiveInfo(): Observable<LiveBean>

    fun fetchLiveStatus(): Observable<LiveStatusBean>

}
