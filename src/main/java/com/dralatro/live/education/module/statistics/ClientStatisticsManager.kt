/*
 * Records usage statistics as JSON strings in a local database table and sends them to the server
 * in batches. Each public call builds the shared device and user fields with getPublicProperty,
 * merges in the caller's fields, and inserts a StatisticsEntry. Login and page calls then check
 * the row count: at 50 or more rows, uploadStatistics reads every row, posts the rows as one JSON
 * array, and deletes that batch on success. The isUploading flag keeps two uploads from running at
 * once. Exceptions inside each call are caught and printed, not passed on.
 */
package com.dralatro.live.education.module.statistics

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build

import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.database.StatisticsEntryDao
import com.dralatro.live.education.database.entry.StatisticsEntry
import com.dralatro.live.education.module.ebag.util.EBagCheckHelper
import com.dralatro.live.education.module.statistics.api.StatisticsApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

object ClientStatisticsManager {
    private var isOpenLog = false
    private var statisticsDao: StatisticsEntryDao? = null
    /**
     * Upload threshold for checkUpload: with 49 stored rows nothing is sent, and the insert that
     * makes 50 starts an upload.
     */
    private var COUNT_UPLOAD_MAX = 50
    /**
     * Set to true when the upload request is subscribed and cleared in either result callback, so
     * a second check meanwhile does not read and send the same rows again.
     */
    private var isUploading = false

    private var enableStatistics = true

    init {
        // If daoSession is null, every insert and count below is skipped through the safe calls,
        // so nothing is stored or uploaded.
        statisticsDao = EducationApplication.daoSession?.statisticsEntryDao
    }

    private fun checkUpload() {
        val count = statisticsDao?.count()
        // A null count is treated as 0, so no upload starts.
        if ((count ?: 0L) >= COUNT_UPLOAD_MAX) {
            uploadStatistics()
        }

    }

    /** 登录 */
    fun onLogin(context: Context?) {
        try {
            if (context == null || !enableStatistics) return
            val jsonObject = getPublicProperty(context, "login")
            if (EBagCheckHelper.isUsePersonal(EducationApplication.INSTANCE)) {
                jsonObject.put(Key.LOGIN_TYPE, "default")
            } else {
                jsonObject.put(Key.LOGIN_TYPE, "ebag")
            }
            val statisticsEntry = StatisticsEntry()
            statisticsEntry.statistics = jsonObject.toString()
            statisticsEntry.timestamp = System.currentTimeMillis()
            statisticsDao?.insert(statisticsEntry)
            checkUpload()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 页面打点
     * @param context context
     * @param conventional 打点公用属性
     * @param extra 打点属性
     */
    fun onPage(context: Context?, conventional: JSONObject = JSONObject(), extra: JSONObject = JSONObject()) {
        try {
            if (context == null || !enableStatistics) return
            val jsonObject = getPublicProperty(context, "page")
            // Caller fields go in at the top level and replace shared fields of the same name, for
            // example "ts".
            for (key in conventional.keys()) {
                jsonObject.put(key, conventional.get(key))
            }
            // Extra fields are nested under "extras", and only when there is at least one.
            if (extra.length() > 0) {
                jsonObject.put(Key.EXTRAS, extra)
            }
            val statisticsEntry = StatisticsEntry()
            statisticsEntry.statistics = jsonObject.toString()
            statisticsEntry.timestamp = System.currentTimeMillis()
            statisticsDao?.insert(statisticsEntry)
            checkUpload()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 事件打点
     * @param context context
     * @param conventional 打点公用属性
     * @param extra 打点属性
     */
    fun onEvent(context: Context?, conventional: JSONObject = JSONObject(), extra: JSONObject = JSONObject()) {
        try {
            if (context == null || !enableStatistics) return
            val jsonObject = getPublicProperty(context, "event")
            for (key in conventional.keys()) {
                jsonObject.put(key, conventional.get(key))
            }
            if (extra.length() > 0) {
                jsonObject.put(Key.EXTRAS, extra)
            }
            val statisticsEntry = StatisticsEntry()
            statisticsEntry.statistics = jsonObject.toString()
            statisticsEntry.timestamp = System.currentTimeMillis()
            // Events are only stored here; they are sent when a later login or page call reaches
            // the threshold.
            statisticsDao?.insert(statisticsEntry)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun getPublicProperty(context: Context, metricsType: String): JSONObject {
        val packageInfo = context.packageManager?.getPackageInfo(context.packageName, 0)
        // Without package info the record is an empty object, with no version, uid or
        // metrics_type, though caller fields are still added to it.
        return if (null != packageInfo) {
            val jsonObject = JSONObject()
            jsonObject.put(Key.VERSION_NAME, packageInfo.versionName)
            jsonObject.put(Key.VERSION_CODE, packageInfo.versionCode)
            jsonObject.put(Key.PLATFORM, "Android ${Build.VERSION.RELEASE}")
            jsonObject.put(Key.MODEL, Build.MODEL)
            jsonObject.put(Key.UID, Personal.uid)
            jsonObject.put(Key.TIMESTAMP, System.currentTimeMillis())
            jsonObject.put(Key.METRICS_TYPE, metricsType)
            jsonObject
        } else {
            JSONObject()
        }
    }

    @SuppressLint("CheckResult")
    private fun uploadStatistics() {

        try {
            // When not logged in, rows stay stored until a later check happens while logged in.
            if (!Personal.isLogged || isUploading) return
            val jsonArray = JSONArray()
            // This list is the batch; rows inserted after this read are not sent and are not
            // deleted on success.
            val entries = statisticsDao?.loadAll()
            entries?.forEach {
                // Each stored string is parsed back into an object, so one malformed row throws to
                // the outer catch and skips the whole upload.
                jsonArray.put(JSONObject(it.statistics))
            }
            val jsonString = jsonArray.toString()

            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString)
            StatisticsApi.server.uploadStatistics(body)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { isUploading = true }
                    .subscribe({
                        // Callbacks run on the main thread because of observeOn.
                        isUploading = false
                        // Success deletes only the rows that were read into this batch.
                        statisticsDao?.deleteInTx(entries)
                    }) {
                        // On failure the rows are kept, so the next check past the threshold sends
                        // them again along with newer ones.
                        isUploading = false
                        it.printStackTrace()
                    }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
