/*
 * Declares the Retrofit HTTP calls behind the course introduction screens, each returning an
 * RxJava Observable of a response bean. The uid, course and teacher ids fill the braces in each
 * path through @Path, and the extra flags and id lists are sent as query parameters through
 * @Query. Responses are parsed by whatever converter the shared Retrofit instance was built with.
 */
package com.dralatro.live.education.module.course.introduction.api

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.DefaultBean
import com.dralatro.live.education.module.course.introduction.data.CourseBaseInfoBean
import com.dralatro.live.education.module.course.introduction.data.CourseDetailBean
import com.dralatro.live.education.module.course.introduction.data.CourseOutlineBean
import com.dralatro.live.education.module.course.introduction.data.CourseRecommendBean
import com.dralatro.live.education.module.course.introduction.data.SignUpCourseRecommend
import com.dralatro.live.education.module.course.introduction.data.TeacherBean

import io.reactivex.Observable

import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The same student and course path serves two verbs: POST exchanges learning credits for the
 * course and DELETE removes the purchase order, so the verb alone decides the action. The
 * recommend path likewise uses GET to fetch recommendations and POST to report the chosen
 * course_ids. requestCourseRecommend's id defaults to Personal.uid, which is read at each call.
 */
interface CourseServer {
    //课程大纲获取
    @GET("v2/api/student/{uid}/course/{cid}/outline")
    fun requestCourseOutline(
        @Path("uid") uid: String,
        @Path("cid") cid: String,
        @Query("is_ordered") is_ordered: Boolean
    ): Observable<CourseOutlineBean>

    //    学生课程购买信息获取
    @GET("v2/api/student/{uid}/course/{cid}/info")
    fun requestCourseBaseInfo(
        @Path("uid") uid: String? = "",
        @Path("cid") cid: String
    ): Observable<CourseBaseInfoBean>

    //    获取老师信息
    @GET("v2/api/course/teacher/{tid}")
    fun requestTeacherInfo(
        @Path("tid") tid: String
    ): Observable<TeacherBean>

    //    学币兑换听课
    @POST("v2/api/student/{uid}/course/{cid}")
    fun requestCreditExchange(
        @Path("uid") uid: String,
        @Path("cid") cid: String
    ): Observable<DefaultBean>

    //    购买订单删除
    @DELETE("v2/api/student/{uid}/course/{cid}")
    fun cancelCourseOrder(
        @Path("uid") uid: String,
        @Path("cid") cid: String
    ): Observable<DefaultBean>

    //    获取课程详情
    @GET("v2/api/course/{cid}/detail")
    fun requestCourseDetail(
        @Path("cid") cid: String
    ): Observable<CourseDetailBean>

    //    获取推荐课程
    @GET("v2/api/student/{id}/course/recommend")
    fun requestCourseRecommend(
        @Path("id") id: String = Personal.uid
    ): Observable<CourseRecommendBean>

    //    推荐课程点击
    @POST("v2/api/student/{id}/course/recommend")
    fun signUpCourseRecommend(
        @Path("id") id: String,
        @Query("course_ids") course_ids: String
    ): Observable<SignUpCourseRecommend>

}
