/*
 * Declares the Retrofit endpoints for punch courses, sign-up, punching, bonuses, gifts and
 * statistics; PunchApi builds the proxy from it. Each call returns an RxJava Observable of the
 * decoded body. Most wrap the payload in BaseResponse, but getNextPunchInfo returns NextPunchInfo
 * directly. One path, v1/clock_in/{cid}/user/{uid}, serves three actions by method: POST signs up,
 * PATCH punches and GET reads the user's punch info.
 */
package com.dralatro.live.education.module.punch.api

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.module.punch.data.GiftTypes
import com.dralatro.live.education.module.punch.data.NextPunchInfo
import com.dralatro.live.education.module.punch.data.PunchBonus
import com.dralatro.live.education.module.punch.data.PunchCourse
import com.dralatro.live.education.module.punch.data.PunchInfoBean
import com.dralatro.live.education.module.punch.data.PunchStatistics
import com.dralatro.live.education.module.punch.data.PunchStatusList
import com.dralatro.live.education.module.punch.data.PunchTime

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PunchServer {

    /**
     * 获取用户在某次打卡中的打卡信息。
     */
    @GET("v1/clock_in/{cid}/user/{uid}")
    fun getPunchInfo(@Path("cid") cid: String,
                     @Path("uid") uid: String): Observable<BaseResponse<PunchInfoBean>>

    /**
     * 获取打卡列表状态信息，成功获取对应打卡id列表的打卡状态(打卡情况)。
     */
    @GET("v1/clock_in/user/{uid}/status")
    fun getPunchListStatus(@Path("uid") uid: String,
                           @Query("punch_list") punch_list: Array<String>): Observable<BaseResponse<PunchStatusList>>

    /**
     * 获取用户打卡奖励积分信息，成功获取。
     */
    @GET("v1/user/{uid}/punch")
    fun requestPunchBonus(@Path("uid") uid: String): Observable<BaseResponse<PunchBonus>>

    /**
     * 获取打卡课程列表
     */
    @GET("v1/clock_in")
    fun getPunchCourseList(@Query("ucid") ucid: String): Observable<BaseResponse<ArrayList<PunchCourse>>>

    /**
     * 签到：参加课程
     */
    @POST("v1/clock_in/{cid}/user/{uid}")
    fun punchSignUp(@Path("cid") cid: String,
                    @Path("uid") uid: String,
                    @Query("score_invested") score_invested: Int = 10): Observable<BaseResponse<PunchTime>>

    /**
     * 打卡
     */
    @PATCH("v1/clock_in/{cid}/user/{uid}")
    fun punch(@Path("cid") cid: String,
              @Path("uid") uid: String = Personal.uid): Observable<BaseResponse<PunchInfoBean>>

    /**
     * 获取下次开放打卡时间
     * /v1/clock_in/group/{gid}
     */
    @GET("v1/clock_in/group/{gid}")
    fun getNextPunchInfo(@Path("gid") course_id: String): Observable<NextPunchInfo>

    /**
     * 赠送礼物
     */
    @PATCH("v1/gift/live/{lid}/presenter/{tid}")
    fun giveTeacherGift(
            @Path("lid") lid: String,
            @Path("tid") tid: String,
            @Query("student_id") student_id: String,
            @Query("gift_type") gift_type: String,
            @Query("gift_count") gift_count: Int,
            @Query("student_name") student_name: String,
            @Query("student_avatar") student_avatar: String
    ): Observable<BaseResponse<Unit>>


    /**
     * Takes no path or query parameters; the gift list comes back as BaseResponse<GiftTypes>.
     */
    @GET("v1/gift")
    fun getAllGift(): Observable<BaseResponse<GiftTypes>>


    /**
     * 获取用户打卡统计，成功获取。
     */
    @GET("v1/user/{uid}/stat")
    fun getPunchStatistics(@Path("uid") uid: String): Observable<BaseResponse<PunchStatistics>>

}
