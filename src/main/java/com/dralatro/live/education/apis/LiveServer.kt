/*
 * Declares the Retrofit endpoints for live-lesson streams, course info, practice questions and
 * answers, statistics, scores, watch time and cached student data. With the RxJava call adapter,
 * each method returns an Observable whose HTTP request runs only when it is subscribed. The v1
 * paths wrap their payload in BaseResponse, while the v2 paths return the bean directly, so
 * callers must unwrap the two shapes differently. The same lesson identifier goes out under
 * different names (courseid, lessonid or lesson_id), depending on the path.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.data.CachedStudentBean
import com.dralatro.live.education.data.LessonLiveStatusBean
import com.dralatro.live.education.data.LiveAnswerStatistic
import com.dralatro.live.education.data.LiveCourseDataBean
import com.dralatro.live.education.data.LiveCourseScoreDetail
import com.dralatro.live.education.data.LivePushLongBean
import com.dralatro.live.education.data.LiveRTMPBean
import com.dralatro.live.education.data.LiveResponderRankStat
import com.dralatro.live.education.data.NewQuestions
import com.dralatro.live.education.data.Questions
import com.dralatro.live.education.data.SubmitBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import kotlin.Unit

/**
 * Retrofit builds the implementation from these annotations, so each query or field name must
 * exactly match the name the server reads.
 */
interface LiveServer {

    /**
     * Fetches RTMP stream data for one student and course, wrapped in BaseResponse.
     */
    @GET("v1/live/liveAPI/stream/rtmp")
    fun getRtmp(@Query("ucid") ucid: Int, @Query("courseid") courseId: String): Observable<BaseResponse<LiveRTMPBean>>

    /**
     * @param courseId 课程ID，参数不要用id，service方法参数和路径参数不要同名，否则方法会传到路径同名参数。courseId预留返回全部课程接口。
     * @param ucid   学生ID
     */
    @GET("v1/live/liveAPI/course/live")
    fun getLiveCourseInfos(@Query("courseid") courseId: String? = null, @Query("ucid") ucid: String? = null): Observable<BaseResponse<LiveCourseDataBean>>

    /**
     * 获取客户端上直播的拉流地址
     * @param ucid 学生id
     * @param courseId 课程id
     */
    @GET("v2/api/live/living/state")
    fun getLivePushLong(@Query("ucid") ucid: Int, @Query("lessonid") courseId: String): Observable<LivePushLongBean>


    /**
     * @param courseId 课程ID
     * @param ucid   学生ID
     */
    @GET("v1/live/liveAPI/course/exam/practices")
    fun getLivePractices(@Query("courseid") courseId: String, @Query("ucid") ucid: Int): Observable<BaseResponse<Questions>>

    /**
     * 获取新版本的闯关题
     */
    @GET("v2/webapi/responder/student/questions")
    fun getNewLivePractices(@Query("lesson_id") lessonId: String, @Query("student_id") ucid: String): Observable<NewQuestions>

    /**
     * Looks up questions by responder id alone and returns the same NewQuestions shape as
     * getNewLivePractices.
     */
    @GET("v2/api/live/responder/detail")
    fun getResponderDetail(@Query("responder_id") responderID: String): Observable<NewQuestions>


    /**
     * @param courseId 课程ID
     * @param ucid   学生ID
     */
    @FormUrlEncoded
    @POST("v2/webapi/responder/student/upload")
    fun uploadLivePracticesAnswers(
            @Field("lesson_id") courseId: String,
            @Field("student_id") ucid: Int,
            @Field("answers") answerList: String,
            @Field("elapsed_time") testtime: Int): Observable<SubmitBean>

    /**
     * @param courseId 课程ID
     * @param ucid   学生ID
     */
    @GET("v1/live/liveAPI/course/exam/statistic")
    fun getLivePracticesStatistic(@Query("courseid") courseId: String, @Query("ucid") ucid: Int): Observable<BaseResponse<LiveAnswerStatistic>>

    /**
     * Takes the student id as a String, while the v1 statistic call above takes an Int ucid.
     */
    @GET("v2/webapi/responder/student/statboard")
    fun getLivePracticesRankStatistic(@Query("lesson_id") lessonId: String, @Query("student_id") ucid: String): Observable<LiveResponderRankStat>

    /**
     * @param courseId 课程ID
     * @param studentId   学生ID
     */
    @GET("v2/api/live/score")
    fun getCouseScoreDetail(@Query("lesson_id") courseId: String, @Query("student_id") studentId: String): Observable<LiveCourseScoreDetail>

    /**
     * Posts watch time as form fields, with watchLong as a Long; the reply is a BaseResponse with
     * no payload.
     */
    @FormUrlEncoded
    @POST("v1/live/liveAPI/chatroom/long")
    fun uploadLiveWatchLong(@Field("ucid") ucid: Int, @Field("lessonid") lessonId: String, @Field("watch_long") watchLong: Long): Observable<BaseResponse<Unit>>

    /**
     * Unlike the other calls, both ids go into the URL path, where Retrofit substitutes them
     * URL-encoded for {uid} and {lid}.
     */
    @GET("v2/api/student/{uid}/lesson/{lid}/live")
    fun requestLessonLiveStatus(@Path("uid") uid: String, @Path("lid") lid: String): Observable<LessonLiveStatusBean>

    /**
     * Reads the cached student data for ucid; recordCachedStudentInfo below also uses a GET and
     * returns no payload.
     */
    @GET("v1/live/liveAPI/student/read")
    fun getCachedStudentInfo(@Query("ucid") ucid: Int): Observable<BaseResponse<CachedStudentBean>>

    @GET("v1/live/liveAPI/student/record")
    fun recordCachedStudentInfo(@Query("ucid") ucid: Int): Observable<BaseResponse<Unit>>
}
