/*
 * Wraps one CourseCenterRequest built on the live endpoint and forwards calls to it. Where needed
 * it fills in arguments such as the current user id, so screens need not pass them. Each wrapper
 * returns the interface's Observable unchanged and subscribes to nothing, so a request only runs
 * once a caller subscribes.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.data.CourseList
import com.dralatro.live.education.data.CourseTermsBeanV2
import com.dralatro.live.education.data.GradeSubjectLabel
import com.dralatro.live.education.data.SignupBean
import com.dralatro.live.education.module.course.center.data.BannerInfo

import io.reactivex.Observable

object CourseCenterApi {
    val request: CourseCenterRequest = RetrofitManager.instance.getRetrofit(AppConf.endpointLive).create(CourseCenterRequest::class.java)

    /**
     * The default type 1 is repeated here so Kotlin callers can leave it out at either layer.
     */
    fun getBannerList(type: Int = 1): Observable<BannerInfo> = request.getBannerList(type)

    /**
     * Relies on the interface default for uid, which reads Personal.uid on every call, so the next
     * call picks up a changed login.
     */
    fun getGrades(): Observable<GradeSubjectLabel> = request.getGrades()

    fun getOrderedCourses(url: String, ucId: Int, grade: Int, subject: Int): Observable<BaseResponse<CourseList>> = request.getOrderedCourses(url, ucId, grade, subject)

    fun getSignUp(ucId: Int, courseId: String): Observable<BaseResponse<SignupBean>> = request.getSignUp(ucId, courseId)

    /**
     * Passes Personal.uid explicitly and leaves order_type at -1 and tag at the interface
     * defaults, so only grade, subject, courseSet and label vary per call.
     */
    fun getCourseTerms(grade: Int, subject: Int, courseSet: Int, label: Int): Observable<CourseTermsBeanV2> = request.getCourseTermsV2(Personal.uid, grade, subject, courseSet, label)
}
