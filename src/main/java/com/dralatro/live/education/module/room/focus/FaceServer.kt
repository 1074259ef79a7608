package com.dralatro.live.education.module.room.focus

import com.dralatro.live.education.data.BaseResponse
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.Path

interface FaceServer {
    /**
     * Retrofit rejects a null path value, so callers must supply sid despite the default.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @PATCH("v2/api/focus/{sid}")
    fun uploadFocus(@Path("sid") sid: String? = null, @Body requestBody: RequestBody): Observable<BaseResponse<Unit>>
}
