/*
 * Collects helpers for Rx threading, unit conversion, date and duration text, zip extraction, QR
 * code rendering and click debouncing. Most date helpers either parse "yyyy-MM-dd HH:mm:ss"
 * strings or take Unix timestamps in seconds and multiply them by 1000 before building a Date.
 * Parsing helpers catch their exceptions and fall back to the input string, 0 or null, while
 * unzipFile lets IOException propagate. unzipFile passes every entry through resolveZipEntry
 * before writing it. createQRCode renders the ZXing bit matrix into a Bitmap and hands it to
 * addLogo only when a logo is supplied. isFastDoubleClick keeps mutable state that is shared
 * across the process.
 */
package com.dralatro.live.education.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.dralatro.live.education.R
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * Subscription and disposal run on the io scheduler, and items arrive downstream on the Android
 * main thread. The transformer never touches the items, which is what lets applySchedulers reuse
 * it for any type.
 */
val mTransformer = ObservableTransformer<Any, Any> { upstream ->
    upstream.subscribeOn(
        Schedulers.io()
    )
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

/**
 * Returns the same Any-typed instance through an unchecked cast. This works because generic types
 * are erased at runtime and the transformer only changes schedulers, so use it as
 * compose(applySchedulers<T>()).
 */
fun <T> applySchedulers(): ObservableTransformer<T, T> {
    return mTransformer as ObservableTransformer<T, T>
}

@JvmField
val gson: Gson = Gson()

fun getGson(): Gson = gson

/**
 * Multiplies by the display density and adds 0.5 so that a later integer conversion rounds to the
 * nearest value. With density 3.0, 10f gives 30.5f, which truncates to 30.
 */
fun Float.dp2px(resources: Resources): Float =
    (this * resources.displayMetrics.density + 0.5f)

/**
 * Uses scaledDensity, which includes the user's font-size setting, so the result changes when the
 * system font scale changes.
 */
fun Float.sp2px(resources: Resources): Float =
    (this * resources.displayMetrics.scaledDensity)

fun Float.px2sp(resources: Resources): Float =
    (this / resources.displayMetrics.scaledDensity)

/**
 * Inverse of dp2px: it subtracts the 0.5 rounding offset before dividing, so px2dp(dp2px(x))
 * returns x for the same resources.
 */
fun Float.px2dp(resources: Resources): Float =
    (this - 0.5f) / resources.displayMetrics.density

/**
 * Uses the Chinese locale, which decides the language of any weekday or month names in the
 * pattern.
 */
fun getDateToString(milSecond: Long, pattern: String): String {
    val date = Date(milSecond)//将毫秒时间转换为date
    return SimpleDateFormat(pattern, Locale.CHINA).format(date)
}

/**
 * Rewrites the date part of "yyyy-MM-dd ..." as year, month and day joined with the 年, 月 and 日
 * markers, dropping any time part. Null becomes an empty string, and a date part with fewer than
 * three dash-separated fields is returned unchanged.
 */
fun getDate(date: String?): String {
    if (date == null) return ""
    val list = date.split(" ")
    if (list.isNotEmpty()) {
        val list = list[0].split("-")
        return if (list.size >= 3) {
            list[0] + "年" + list[1] + "月" + list[2] + "日"
        } else {
            date
        }
    }
    return date
}

/**
 *  "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd E HH:mm"
 * */
@SuppressLint("SimpleDateFormat")
fun formatString2IncludeWeek(time: String): String {
    // Starts as the input, so a string that does not match "yyyy-MM-dd HH:mm:ss" is returned as is
    // after its stack trace is printed.
    var result = time
    try {
        val sim = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sim.parse(time)
        // E inserts the weekday name in the default locale between the date and an hour-minute
        // time that drops the seconds.
        val s = SimpleDateFormat("yyyy-MM-dd E HH:mm").format(date)
        result = s
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

/**
 *   获取课堂日期时间段   0 上午  1 下午  2 晚上
 * */
@SuppressLint("SimpleDateFormat")
fun getTimeArea(time: String): Int {
    // Buckets by hour of day: before 12 gives 0, 12 to 17 gives 1, and 18 or later gives 2. So a
    // time of 17:59:00 maps to 1 and 18:00:00 maps to 2; unparseable input also yields 0.
    try {
        val sim = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sim.parse(time)
        var s = SimpleDateFormat("HH").format(date)
        // Strips a leading zero, turning "09" into "9" before the integer conversion.
        if (s.length == 2 && s[0].toString() == "0") {
            s = s[1].toString()
        }
        val l = s.toInt()
        return if (l >= 12) {
            if (l < 18) {
                1
            } else {
                2
            }
        } else {
            0
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return 0
}

/**
 * Returns epoch milliseconds, or 0 after a ParseException. An invalid pattern throws from the
 * constructor, which sits outside the try.
 */
fun getStringToDate(dateString: String, pattern: String): Long {
    val dateFormat = SimpleDateFormat(pattern)
    val date = Date()
    try {
        return dateFormat.parse(dateString).time
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return 0
}

@SuppressLint("SimpleDateFormat")
fun formatLongString(time: Long): String {
    // The argument is in seconds.
    val date = Date(time * 1000)  //括号内是秒，转换为13位毫秒
    val calendar = Calendar.getInstance()
    val nowDate = Calendar.getInstance()
    // Counts as this week only when the timestamp is less than seven days from now in either
    // direction and both calendars report the same WEEK_OF_YEAR. A match returns 本 plus the
    // weekday name; otherwise it returns month-day.
    calendar.time = date
    //两个日期在同一个星期
    if (Math.abs(calendar.timeInMillis - nowDate.timeInMillis) < 7 * 24 * 3600 * 1000L && calendar.get(Calendar.WEEK_OF_YEAR) == nowDate.get(Calendar.WEEK_OF_YEAR)) {
        return "本" + SimpleDateFormat("E").format(date)
    } else {
        return SimpleDateFormat("MM-dd").format(date)
    }
}

@SuppressLint("SimpleDateFormat")
fun formatLong2String(start: Long, end: Long, str: String): String {
    // Returns str unchanged when either timestamp is 0. Otherwise it builds "MM月dd日-MM月dd日
    // HH:mm-HH:mm" from the second-based start and end, with the two dates first and the two times
    // after them.
    var result = str
    try {
        if (start != 0L && end != 0L) {
            val s1 = SimpleDateFormat("MM月dd日").format(Date(start * 1000))
            val s2 = SimpleDateFormat("MM月dd日").format(Date(end * 1000))
            val h1 = SimpleDateFormat("HH:mm").format(Date(start * 1000))
            val h2 = SimpleDateFormat("HH:mm").format(Date(end * 1000))
            result = "$s1-$s2 $h1-$h2"
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}


/**
 * Zero-pads 0..9 to two digits; 10 and above, and negative values, become plain decimal text.
 */
fun unitFormat(i: Int): String {
    var retStr: String? = null
    if (i in 0..9)
        retStr = "0$i"
    else
        retStr = "" + i
    return retStr
}

/**
 * Gives "mm:ss" below one hour and "HH:mm:ss" otherwise. For example, 125 gives "02:05", and 3725
 * is 62 minutes, so hour 1, minute 2, second 5, giving "01:02:05". Zero or negative input gives
 * "00:00".
 */
fun secToTime(time: Int): String {
    var timeStr: String? = null
    var hour = 0
    var minute = 0
    var second = 0
    if (time <= 0)
        return "00:00"
    else {
        minute = time / 60
        if (minute < 60) {
            second = time % 60
            timeStr = unitFormat(minute) + ":" + unitFormat(second)
        } else {
            // More than 99 whole hours (360000 seconds or more) is clamped to "99:59:59", which
            // keeps the hour field at two digits.
            if (minute / 60 > 99) {
                return "99:59:59"
            }
            hour = minute / 60
            minute %= 60
            second = time - hour * 3600 - minute * 60
            timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second)
        }
    }
    return timeStr
}

/**
 * Parsing with a ParsePosition returns null on mismatching text instead of throwing.
 */
fun strToDate(strDate: String?): Date? {
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val pos = ParsePosition(0)
    val strtodate = formatter.parse(strDate, pos)
    return strtodate
}

/**
 * 根据接口返回的时间返回相应的需要显示的时间
 * 直播中，固定显示“正在直播中”
 * 其他按下面规则显示
 *
 * 课堂直播时间显示, 判断直播日是否与当前时间在同一周
 * 如果是本周，则显示 本周* 开播
 * 否则显示日期 开播
 * @param time 需要判断的日期时间
 * @param isLiving 是否正在直播中
 * */

@SuppressLint("SimpleDateFormat")
fun timestamp2WeekFormat(time: Long, isLiving: Boolean = false): String {
    // Live sessions always show the fixed in-progress text, whatever the time.
    if (isLiving) return "正在直播中"
    val date = Date(time * 1000)
    val calendar = Calendar.getInstance()
    val nowDate = Calendar.getInstance()
    // Uses the same this-week test as formatLongString. A match shows 本 followed by the weekday
    // and HH:mm; otherwise it shows MM月dd日 and HH:mm. Both results end with 开播.
    calendar.time = date
    //两个日期在同一个星期
    return if (Math.abs(calendar.timeInMillis - nowDate.timeInMillis) < 7 * 24 * 3600 * 1000L && calendar.get(Calendar.WEEK_OF_YEAR).toString() == nowDate.get(Calendar.WEEK_OF_YEAR).toString()) {
        "本" + SimpleDateFormat("E  HH:mm").format(date) + "开播"
    } else {
        SimpleDateFormat("MM月dd日  HH:mm").format(date) + "开播"
    }
}

/**
 * Takes seconds. The millisecond Long goes straight to format, which accepts a Number as epoch
 * milliseconds.
 */
fun toDateStr(timestamp: Long): String {
    val format = SimpleDateFormat("yyyy.MM.dd")
    return format.format(timestamp * 1000)
}

/**
 * Works like getDate but omits the year, giving the month and day with the 月 and 日 markers.
 */
fun getDate2(date: String): String {
    val list = date.split(" ")
    return if (list.isNotEmpty()) {
        val list = list[0].split("-")
        if (list.size >= 3) {
            list[1] + "月" + list[2] + "日"
        } else {
            date
        }
    } else {
        date
    }
}

/**
 * Returns the text before the first space, or the whole string when it has none.
 */
fun getDate3(date: String): String {
    return date.split(" ")[0]
}

/**
 * @param date yyyy-MM-dd HH:mm:ss
 * @return yyyy年MM月dd日
 */
fun getDate4(date: String?): String? {
    // Same conversion as getDate, except that null passes through as null instead of an empty
    // string.
    if (date == null) return date
    val list = date.split(" ")
    return if (list.isNotEmpty()) {
        val list = list[0].split("-")
        if (list.size >= 3) {
            list[0] + "年" + list[1] + "月" + list[2] + "日"
        } else {
            date
        }
    } else {
        date
    }
}

/**
 * Accepts a time part that ends in ":00" or is longer than six characters, and keeps its first
 * five characters. So "yyyy-MM-dd HH:mm:ss" becomes month 月 day 日 plus HH:mm; anything else is
 * returned unchanged.
 */
fun getNextTime(string: String): String {
    val list = string.split(" ")
    if (list.size >= 2) {
        val dateList = list[0].split("-")
        if (dateList.size >= 3 && (list[1].endsWith(":00") || list[1].length > 6)) {
            return dateList[1] + "月" + dateList[2] + "日 " + list[1].subSequence(0, 5)
        }
    }
    return string
}

/**
 * Uses the same acceptance test as getNextTime but returns only the month and day.
 */
fun getDateTime(string: String): String {
    val list = string.split(" ")
    if (list.size >= 2) {
        val dateList = list[0].split("-")
        if (dateList.size >= 3 && (list[1].endsWith(":00") || list[1].length > 6)) {
            return dateList[1] + "月" + dateList[2] + "日"
        }
    }
    return string
}

/**
 * Uses the same acceptance test and returns only the HH:mm portion, the first five characters of
 * the time part.
 */
fun getTime(string: String): String {
    val list = string.split(" ")
    if (list.size >= 2) {
        if (list[1].endsWith(":00") || list[1].length > 6) {
            return "" + list[1].subSequence(0, 5)
        }
    }
    return string
}

@Throws(IOException::class)
fun unzipFile(file: File) {
    // Extracts every entry into the archive's own directory, then deletes the archive. If any step
    // throws, the stream is still closed and the archive is kept.
    val inputStream = ZipInputStream(BufferedInputStream(FileInputStream(file)))
    try {
    var zipEntry: ZipEntry? = inputStream.nextEntry
    while (zipEntry != null) {
        if (zipEntry.isDirectory) { // 判断是否为文件夹
            // Directories and files alike go through resolveZipEntry, which throws before anything
            // is created when a name resolves outside the archive's directory.
            val f = resolveZipEntry(file.parentFile, zipEntry.name)
            f.mkdirs()
        } else {
            val f = resolveZipEntry(file.parentFile, zipEntry.name)
            if (!f.parentFile.exists()) {
                // 创建文件夹目录
                f.parentFile.mkdirs()
            }
            if (!f.exists()) {
                //  创建文件
                f.createNewFile()
            }
            val outputStream = FileOutputStream(f)
            // Copies only the current entry's bytes, because ZipInputStream reports end of stream
            // at each entry boundary.
            outputStream.use { inputStream.copyTo(it, 2048) }
            try {
                outputStream.close()
            } catch (e: Exception) {
            }
        }
        zipEntry = inputStream.nextEntry
    }
    inputStream.closeEntry()
    } finally {
    inputStream.close()
    }
    file.delete()
}

@Throws(IOException::class)
private fun resolveZipEntry(dir: File?, name: String): File {
    // Comparing canonical paths resolves ".." segments and symbolic links before the containment
    // check. A null dir falls back to the working directory.
    val basePath = (dir ?: File("")).canonicalFile.path
    val target = File(dir, name)
    val targetPath = target.canonicalFile.path
    // The target must equal the base or start with the base plus a separator. The separator stops
    // a sibling such as "dir2" from matching a base "dir".
    if (targetPath != basePath && !targetPath.startsWith(basePath + File.separator)) {
        throw IOException("Zip entry is outside of the target directory: $name")
    }
    return target
}

/**
 * Treats the receiver as seconds. Values above 60 split into minutes and remaining seconds, so 125
 * gives 2分5秒, while exactly 60 stays 60秒.
 */
fun Long.toTime(): String {
    return if (this > 60)
        "${this / 60}分${this % 60}秒"
    else
        "${this}秒"
}

/**
 * 创建适合画面大小的二维码
 */
fun createQRCode(
    content: String?,
    widthPix: Int,
    heightPix: Int,
    logoBm: Bitmap? = null,
    foreColor: Int = -0x1000000,//二维码的前景色，默认为黑色
    backColor: Int = -0x1//二维码的后景色，默认为白色
): Bitmap? {
    try {
        // Null or empty content returns null before any encoding work.
        if (content == null || "" == content) {
            return null
        }

        // 配置参数
        val hintMap = HashMap<EncodeHintType, Any>()
        // UTF-8 lets non-ASCII content be encoded. Level H is ZXing's highest error correction,
        // which lets a centred logo cover part of the code and still scan.
        hintMap[EncodeHintType.CHARACTER_SET] = "utf-8"
        // 容错级别
        hintMap[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H

        // 图像数据转换，使用了矩阵转换
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hintMap)
        // The matrix is requested at the bitmap size, so each pixel maps to one matrix cell. The
        // array is row-major with index y * widthPix + x, matching setPixels with stride widthPix.
        val pixels = IntArray(widthPix * heightPix)
        // 逐行遍历所有像素点，右下角坐标（widthPix,heightPix)
        for (y in 0 until heightPix)
            for (x in 0 until widthPix) {
                if (matrix[x, y]) {
                    pixels[y * widthPix + x] = foreColor
                } else {
                    pixels[y * widthPix + x] = backColor
                }
            }
        // 生成二维码图片的格式，使用ARGB
        var bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix)
        // A WriterException yields null, and addLogo can also return null.
        return if (logoBm != null) addLogo(bitmap, logoBm) else bitmap
    } catch (e: WriterException) {
        e.printStackTrace()
    }
    return null
}

/**
 * 在二维码中间添加Logo图案
 */
private fun addLogo(src: Bitmap?, logo: Bitmap?): Bitmap? {
    if (src == null) {
        return null
    }
    if (logo == null) {
        return src
    }
    //获取图片的宽高
    val srcWidth = src.width
    val srcHeight = src.height
    val logoWidth = logo.width
    val logoHeight = logo.height
    // A zero-sized QR code gives null, while a zero-sized logo returns the QR code untouched.
    if (srcWidth == 0 || srcHeight == 0) {
        return null
    }

    if (logoWidth == 0 || logoHeight == 0) {
        return src
    }
    //logo大小为二维码整体大小的1/5
    val scaleFactor = srcWidth * 1.0f / 5 / logoWidth
    var bitmap: Bitmap? = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888)
    try {
        val canvas = Canvas(bitmap!!)
        canvas.drawBitmap(src, 0f, 0f, null)
        // The logo is drawn at coordinates that would centre it unscaled, and the scaling pivots
        // on the bitmap centre. Together these keep the logo's centre on the QR centre.
        canvas.scale(scaleFactor, scaleFactor, (srcWidth / 2).toFloat(), (srcHeight / 2).toFloat())
        canvas.drawBitmap(logo, ((srcWidth - logoWidth) / 2).toFloat(), ((srcHeight - logoHeight) / 2).toFloat(), null)
        canvas.save()
        canvas.restore()
    } catch (e: Exception) {
        bitmap = null
        e.stackTrace
    }
    return bitmap
}


// 记录上一次点击时间
private var mLastClickTime: Long = 0
/**
 * Milliseconds required between two accepted clicks.
 */
private var SPACE_TIME = 500

/**
 * Uses elapsedRealtime, which wall-clock changes do not affect. A click within 500 ms of the last
 * accepted click returns true and leaves mLastClickTime unchanged, so the window is measured from
 * the last accepted click and shared by all callers.
 */
fun isFastDoubleClick(): Boolean {
    val time = SystemClock.elapsedRealtime()
    val timeD = time - mLastClickTime
    return if (timeD <= SPACE_TIME) {
        true
    } else {
        mLastClickTime = time
        false
    }
}

/**
 * 0 普通用户
 * 1 内测用户
 * 2 彩排用户
 * */
fun getUserTypeText(context: Context, type: Int): String {
    // Type 0, and any value other than 1 or 2, maps to an empty label.
    return when (type) {
        1 -> context.getString(R.string.beta_user)
        2 -> context.getString(R.string.rehearsal_user)
        else -> ""
    }
}
