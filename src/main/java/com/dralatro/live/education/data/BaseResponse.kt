/*
 * Generic wrapper with a nullable payload; success() is true only when F_responseNo equals 10000.
 */
package com.dralatro.live.education.data

open class BaseResponse<T> {
    var F_data:T? = null
    var F_responseNo:Int = 0
    var F_responseMsg:String = ""

    fun success(): Boolean {
        return F_responseNo == 10000
    }
}
