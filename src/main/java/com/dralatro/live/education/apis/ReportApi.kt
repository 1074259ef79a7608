/*
 * Wraps ReportServer in two pass-through calls that forward the student and lesson ids unchanged,
 * using a proxy built on the live endpoint.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager
import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.data.ClassCaseBean
import com.dralatro.live.education.data.StudyReportBean
import io.reactivex.Observable

object ReportApi {
    val server: ReportServer = RetrofitManager.instance.getRetrofit(AppConf.endpointLive).create(ReportServer::class.java)
    /**
     * Returns the Observable unsubscribed, so no request runs until the caller subscribes.
     */
    fun getStudyReport(ucId: Int, lessonId: String): Observable<BaseResponse<StudyReportBean>> {
        return server.getStudyReport(ucId, lessonId)
    }

    fun getClasscase(ucId: Int, lessonId: String): Observable<BaseResponse<ClassCaseBean>> {
        return server.getClasscase(ucId, lessonId)
    }
}
