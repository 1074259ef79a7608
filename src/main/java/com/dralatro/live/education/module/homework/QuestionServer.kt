/*
 * Declares the homework endpoints as a Retrofit interface that returns RxJava Observables. Each
 * call is keyed by lesson id and sends Personal.uid as the student id unless the caller passes
 * another; that default is read again on every call.
 */
package com.dralatro.live.education.module.homework

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.HomeworkQuestion

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

interface QuestionServer {
    /**
     * The fields go in a form-encoded PUT body, so the answers must already be joined into one
     * string before the call.
     */
    @FormUrlEncoded
    @PUT("v1/homeworks/students/answers")
    fun putHomeworkAnswer(@Field("lesson_id") lesson_id: String,
                          @Field("elapsed_time") elapsed_time: Int,
                          @Field("answers") answers: String,
                          @Field("student_id") student_id: String = Personal.uid)
        : Observable<AnswersBean>

    @GET("v1/homeworks/students/brief")
    fun requestHomeworkBrief(@Query("lesson_id") lesson_id: String,
                             @Query("student_id") student_id: String = Personal.uid)
        : Observable<HomeworkStatBean>

    @GET("v1/homeworks/students/questions")
    fun requestHomeworkQuestions(@Query("lesson_id") lesson_id: String,
                                 @Query("student_id") student_id: String = Personal.uid)
        : Observable<HomeworkQuestion>

    /**
     * HomeworkSubmittedFragment calls this with its course id as lesson_id and reads the student
     * and class average figures from the reply.
     */
    @GET("v1/homeworks/students/statistic")
    fun requestHomeworkStatistics(@Query("lesson_id") lesson_id: String,
                                  @Query("student_id") student_id: String = Personal.uid)
        : Observable<HomeworkStatistics>
}
