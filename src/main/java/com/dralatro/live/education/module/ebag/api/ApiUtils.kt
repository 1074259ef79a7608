/*
 * Turns request failures into display text and classifies response codes.
 */
package com.dralatro.live.education.module.ebag.api

import org.json.JSONObject

import retrofit2.HttpException

object ApiUtils {

    /**
     * For an HTTP error, parses the error body as JSON and returns its F_responseMsg field; any
     * other throwable yields its localized message, and a parse failure returns that exception's
     * message instead.
     */
    fun responseMsg(e: Throwable): String {
        try {
            e.printStackTrace()
            return if (e is HttpException) {
                @Suppress("BlockingMethodInNonBlockingContext")
                val body = e.response()?.errorBody()
                JSONObject(body?.string()).get("F_responseMsg").toString()
            } else {
                e.localizedMessage
            }
        } catch (exception: Exception) {
            return exception.localizedMessage
        }
    }

    fun success(responseNo: Int): Boolean {
        return responseNo == 200 || responseNo == 10000
    }
}
