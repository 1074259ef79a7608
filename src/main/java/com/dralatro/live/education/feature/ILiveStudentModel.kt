/*
 * Model contract for live-student data: cached student info is fetched, uploaded or recorded
 * through RxJava observables, and the SMS setting is read and toggled the same way.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.data.CachedStudentBean
import com.dralatro.live.education.data.StudentSmsBean

import io.reactivex.Observable

interface ILiveStudentModel : IModel {

    fun fetchCachedStudentInfo(): Observable<CachedStudentBean>
    /**
     * This is the one synchronous read here, and it may return null, so callers must handle having
     * no cached info.
     */
    fun getCachedStudentInfo(): CachedStudentBean?
    fun uploadCachedStudentInfo(): Observable<Unit>
    fun recordCachedStudentInfo(): Observable<Unit>
    fun getStudentSmsSetting(): Observable<StudentSmsBean>
    fun updateStudentSmsSetting(enable: Boolean): Observable<Unit>
}
