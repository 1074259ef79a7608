package com.dralatro.live.education.apis

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.AdvertiseBean
import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.data.CourseList
import com.dralatro.live.education.data.CourseTermsBeanV2
import com.dralatro.live.education.data.GradeSubjectLabel
import com.dralatro.live.education.data.SignupBean
import com.dralatro.live.education.module.course.center.data.BannerInfo

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * <p>
 *   选课中心接口
 * </p>
 */
interface CourseCenterRequest {
    /**
     * 开机广告
     */
    @GET("v1/live/liveAPI/startad")
    fun getAd() : Observable<BaseResponse<AdvertiseBean>>

    /**
     * 横幅
     */
    @GET("v2/api/banner")
    fun getBannerList(@Query("type") type: Int = 1) : Observable<BannerInfo>

    /**
     * 年级 科目  组合
     */
    @GET("v2/api/student/{uid}/course/catagories")
    fun getGrades(@Path("uid") uid: String = Personal.uid) : Observable<GradeSubjectLabel>

    /**
     * 获取已预约课程
     */
    @GET
    fun getOrderedCourses(@Url url: String, @Query("ucid") ucId: Int, @Query("grade") grade: Int,
                          @Query("subject") subject: Int) : Observable<BaseResponse<CourseList>>

    /**
     * 获取接下来的课程
     */
    @GET("v1/live/liveAPI/course/lesson/next")
    fun getSignUp(@Query("ucid") ucid: Int, @Query("courseid") courseId: String): Observable<BaseResponse<SignupBean>>

    /**
     * v2
     * 请求课程列表
     */
    @GET("v2/api/student/{uid}/course/center")
    fun getCourseTermsV2(@Path("uid") uid: String = Personal.uid, @Query("grade") grade: Int,
                         @Query("subject") subject: Int,
                         @Query("course_set") course_set: Int, @Query("label") label: Int,
                         @Query("order_type") order_type: Int = -1, @Query("tag") tag: String = ""
    ): Observable<CourseTermsBeanV2>
}
