/*
 * Model contract for fetching a course's replays as an RxJava Observable.
 */
package com.dralatro.live.education.module.replay

import com.dralatro.live.education.feature.IModel

import io.reactivex.Observable

interface IReplayModel:IModel {

    fun requestReplays(courseId: String?): Observable<ReplaysBean>

}
