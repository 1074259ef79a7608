/*
 * Declares the v2 endpoints used while a live lesson is on screen: scene info, real-time responder
 * questions and results, answer and face-photo uploads, score reports, red packet claims, a token
 * from the sts path and suspension notices. Every call returns its bean directly, except
 * uploadHasFace, which returns a BaseResponse with no payload. Student and lesson ids are Strings
 * throughout, sent as ucid/lessonid on some paths and as student_id/lesson_id on others.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.data.AliyunToken
import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.data.ExamResponderQuestion
import com.dralatro.live.education.data.ExamStatisticResult
import com.dralatro.live.education.data.ExamUploadResult
import com.dralatro.live.education.data.LiveInfo
import com.dralatro.live.education.data.RedPacketBean
import com.dralatro.live.education.data.ScoreInLive
import com.dralatro.live.education.data.SuspendLessonNoticeBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import kotlin.Unit

/**
 * Retrofit implements this interface from the annotations; each form-encoded POST turns every
 * parameter into one form field.
 */
interface LiveServerV2 {

    //讲课信息，视频直播、闯关，切换场景时请求
    @GET("v2/api/live/onscreen")
    fun getLiveInfo(@Query("lessonid") lessonid: String, @Query("ucid") ucid: String): Observable<LiveInfo>

    //请求实时闯关题目
    @GET("v2/webapi/responder/student/question")
    fun getResponderOptions(@Query("lesson_id") lessonid: String, @Query("student_id") ucid: String): Observable<ExamResponderQuestion>

    //请求闯关结束，闯关结果
    @GET("v2/webapi/responder/student/statistic")
    fun getResponderStatistic(@Query("lesson_id") lessonid: String, @Query("student_id") ucid: String): Observable<ExamStatisticResult>

    //上传闯关结果
    @FormUrlEncoded
    @POST("v2/webapi/responder/student/submit")
    fun uploadLiveResponderResult(
            @Field("student_id") ucid: String, @Field("lesson_id") lessonid: String,
            @Field("exam_resource_id") examResourceId: String, @Field("answer") answer: String,
            @Field("elapsed_time") elapsedTime: Long
    ): Observable<ExamUploadResult>

    //上传闯关人脸照片
    @FormUrlEncoded
    @POST("v2/api/lesson/photos")
    fun uploadHasFace(
            @Field("ucid") ucid: String, @Field("lesson_id") lessonid: String,
            @Field("photo_info") photo_info: String
    ): Observable<BaseResponse<Unit>>

    //获取报告卡信息
    @GET("v2/api/live/onscreen/score")
    fun getScoreInLive(@Query("lessonid") lessonid: String, @Query("ucid") ucid: String): Observable<ScoreInLive>

    //lesson8现金红包网络请求，用于领取红包的认证
    /**
     * studentId 学生id，student_id
     * lessonId 课程id，lesson_id
     * redpacketId 红包id，redpacket_id
     */
    @FormUrlEncoded
    @POST("v2/api/live/redpacket/grad")
    fun gradRedPacket(
            @Field("student_id") studentId: String,
            @Field("lesson_id") lessonId: String,
            @Field("redpacket_id") redpacketId: String
    ): Observable<RedPacketBean>

    /**
     * Takes no parameters; the request is a bare GET to v2/other/sts.
     */
    @GET("v2/other/sts")
    fun getAliyunToken(): Observable<AliyunToken>

    /**
     * Sends the student id as student_id, although the Kotlin parameter is named ucid.
     */
    @GET("v2/api/student/notice")
    fun getSuspendLessonNotice(@Query("student_id") ucid: String): Observable<SuspendLessonNoticeBean>
}
