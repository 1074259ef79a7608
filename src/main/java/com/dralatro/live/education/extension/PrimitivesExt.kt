/*
 * Converts between dp, sp and pixels using the context's display metrics. Also formats millisecond
 * values as chat timestamps or as durations, and appends spanned text. Both duration formatters
 * split a value into days, hours, minutes and seconds with the shared millisecond constants.
 */
package com.dralatro.live.education.extension

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.TypedValue
import com.dralatro.live.education.R
import com.dralatro.live.education.util.Helper
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Extensions for primitives
 */

fun Int.dp2Px(context: Context):Int{
    val resources = context.resources
    // The value is scaled by density, and toInt truncates instead of rounding; e.g. 3 dp at
    // density 2.75 is 8.25, returned as 8.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), resources.displayMetrics
    ).toInt()
}

fun Int.px2Dp(context: Context):Int{
    val resources = context.resources
    // Divides by density and truncates, so a round trip can lose a unit; e.g. 8 px at 2.75 gives
    // 2.
    return (this / resources.displayMetrics.density).toInt()
}

fun Int.sp2Px(context: Context):Int{
    val resources = context.resources
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, this.toFloat(), resources.displayMetrics
    ).toInt()
}

fun Int.px2Sp(context: Context):Int{
    val resources = context.resources
    // scaledDensity includes the user's font scale, which matches the sp path of sp2Px.
    return (this / resources.displayMetrics.scaledDensity).toInt()
}

fun Float.dp2Px(context: Context):Int{
    val resources = context.resources
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, resources.displayMetrics).toInt()
}

fun Float.sp2Px(context: Context):Int{
    val resources = context.resources
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, resources.displayMetrics).toInt()
}


fun Long.formatToChatDateString(context: Context):String{
    val dateFormat= SimpleDateFormat("", Helper.currentLocale)
    val nowCalendar= Calendar.getInstance(Helper.currentLocale)
    nowCalendar.timeInMillis = this
    val originDate = nowCalendar.time
    val compareCalendar= Calendar.getInstance()
    // nowCalendar holds the message time and compareCalendar the current time. The year, month and
    // day fields are checked one after another; if any current field is greater, the full pattern
    // is used. E.g. a message from earlier today reaches the short pattern.
    if (compareCalendar[Calendar.YEAR] > nowCalendar[Calendar.YEAR]) {
        dateFormat.applyPattern(context.getString(R.string.data_format_msg_full))
    } else if (compareCalendar[Calendar.MONTH] > nowCalendar[Calendar.MONTH]) {
        dateFormat.applyPattern(context.getString(R.string.data_format_msg_full))
    } else if (compareCalendar[Calendar.DAY_OF_MONTH] > nowCalendar[Calendar.DAY_OF_MONTH]) {
        dateFormat.applyPattern(context.getString(R.string.data_format_msg_full))
    } else {
        dateFormat.applyPattern(context.getString(R.string.data_format_msg_nona))
    }
    return dateFormat.format(originDate)
}

/**
 * Millisecond units used for time formatting
 */
private const val MILLIS_UNIT = 1L
/**
 * Each unit builds on the previous one, so a day is 86,400,000 ms.
 */
private const val MILLIS_PER_SECOND = MILLIS_UNIT * 1000
private const val MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60
private const val MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60
private const val MILLIS_PER_DAY = MILLIS_PER_HOUR * 24

fun Long.format2TimeString():String{
    // Negative input gives an empty string. Days and hours appear only when nonzero, with hours
    // unpadded, and leftover milliseconds are dropped. E.g. 90,061,000 ms gives "1天 1:01:01", and
    // 65,000 gives "01:05".
    if(this>=0){
        val day = this / MILLIS_PER_DAY
        val hour = (this - day * MILLIS_PER_DAY) / MILLIS_PER_HOUR
        val minute = (this - day * MILLIS_PER_DAY - hour * MILLIS_PER_HOUR) / MILLIS_PER_MINUTE
        val second = (this - MILLIS_PER_DAY * day - MILLIS_PER_HOUR * hour - MILLIS_PER_MINUTE * minute) / MILLIS_PER_SECOND
        val sb=StringBuilder()
        if (day != 0L) {
            sb.append(day)
            sb.append("天 ")
        }
        if (hour != 0L) {
            sb.append(hour)
            sb.append(":")
        }

        if (minute < 10) {
            sb.append("0"+minute+":")
        } else {
            sb.append("$minute:")
        }

        if (second < 10) {
            sb.append("0"+second)
        } else {
            sb.append("$second")
        }
        return sb.toString()
    }else{
        return ""
    }
}

fun Long.format2TimeString2():String{
    // Splits the value the same way as format2TimeString, but pads a nonzero hour to two digits;
    // e.g. 3,725,000 ms gives "01:02:05".
    if(this>=0){
        val day = this / MILLIS_PER_DAY
        val hour = (this - day * MILLIS_PER_DAY) / MILLIS_PER_HOUR
        val minute = (this - day * MILLIS_PER_DAY - hour * MILLIS_PER_HOUR) / MILLIS_PER_MINUTE
        val second = (this - MILLIS_PER_DAY * day - MILLIS_PER_HOUR * hour - MILLIS_PER_MINUTE * minute) / MILLIS_PER_SECOND
        val sb=StringBuilder()
        if (day != 0L) {
            sb.append(day)
            sb.append("天 ")
        }
        if (hour != 0L) {
            if (hour < 10) {
                sb.append("0"+hour+":")
            } else {
                sb.append("$hour:")
            }
        }
        if (minute < 10) {
            sb.append("0"+minute+":")
        } else {
            sb.append("$minute:")
        }
        if (second < 10) {
            sb.append("0"+second)
        } else {
            sb.append("$second")
        }
        return sb.toString()
    }else{
        return ""
    }
}



/**
 * The span covers only the text appended by this call.
 */
fun SpannableStringBuilder.appendX(text: CharSequence, what: Any, flags: Int):SpannableStringBuilder{
    val start = length
    append(text)
    setSpan(what, start, length, flags)
    return this
}

/**
 * Both spans get the same range and flags over the appended text.
 */
fun SpannableStringBuilder.appendX2(text: CharSequence, what: Any, what2:Any, flags: Int):SpannableStringBuilder{
    val start = length
    append(text)
    setSpan(what, start, length, flags)
    setSpan(what2, start, length, flags)
    return this
}
