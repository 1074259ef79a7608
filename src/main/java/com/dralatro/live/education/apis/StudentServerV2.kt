/*
 * Declares the single request for a student's profile, keyed by ucid and returned as a bare
 * UserProfile.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.data.UserProfile
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface StudentServerV2 {

    // 请求学生配置相关信息，比如是否连麦老师、是否开启hls声音等功能开关
    @GET("v2/api/student/profile")
    fun requestStudentProfile(@Query("ucid") ucid: String): Observable<UserProfile>
}
