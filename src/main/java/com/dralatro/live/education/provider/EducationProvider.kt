/*
 * Exposes one SQLite table of today's schedule through the standard content provider insert,
 * update, query and delete, and uses call() as a command channel that fetches schedule or preview
 * data from the network and caches it. Requests are routed by a UriMatcher: only the
 * today-schedule URI reaches the table, and the preview-video URI is answered by getType from a
 * stored preference. Fetches run on the io scheduler, so call() returns before any data arrives. A
 * schedule result replaces the table inside a transaction, and a preview result is saved as JSON
 * in a preference. Observers then learn of it through notifyChange on fixed URIs, with a separate
 * error URI for failures.
 */
package com.dralatro.live.education.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.apis.LivePreviewApis
import com.dralatro.live.education.util.Preference
import com.dralatro.live.education.util.gson

import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class EducationProvider : ContentProvider() {

    /**
     * Built on first access, by which time the provider is attached and context is non-null.
     */
    private val mHelper by lazy { DatabaseHelper(context!!) }

    /**
     * Any URI not added in onCreate yields NO_MATCH (-1), which each method sends to its else
     * branch and an UnsupportedOperationException.
     */
    private val mUriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    override fun onCreate(): Boolean {
        // Reading a property forces the lazy helper to be built now; the database file itself
        // opens only when readableDatabase or writableDatabase is first requested.
        mHelper.databaseName

        // The * wildcard matches one path segment, so /user/42/schedule/today maps to
        // TODAY_SCHEDULE; no method reads that segment.
        mUriMatcher.addURI(AUTHORITY, "/user/*/schedule/today", TODAY_SCHEDULE)
        mUriMatcher.addURI(AUTHORITY, "/user/*/preview/video", PREVIEW_VIDEO)

        return true
    }

    /**
     * Only the today-schedule URI writes to the table; the row id from db.insert is not used, so
     * callers get back the uri they passed in.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val db = mHelper.writableDatabase
        when (mUriMatcher.match(uri)) {
            TODAY_SCHEDULE -> db.insert(TableSchedule().tableName, null, values)
            else -> throw UnsupportedOperationException("Unsupported Uri $uri")
        }

        return uri
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        val db = mHelper.writableDatabase
        // Selection and its arguments pass straight to SQLite, and the result is the number of
        // rows changed.
        val rows = when (mUriMatcher.match(uri)) {
            TODAY_SCHEDULE -> db.update(TableSchedule().tableName, values, selection, selectionArgs)
            else -> throw UnsupportedOperationException("Unsupported Uri $uri")
        }

        return rows
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        val db = mHelper.readableDatabase
        val cursor = when (mUriMatcher.match(uri)) {
            TODAY_SCHEDULE -> {
                // The caller's projection, selection and sort order are used as given, with no
                // grouping or having clause; the caller owns and closes the cursor.
                db.query(
                    TableSchedule().tableName,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
                )
            }
            else -> throw UnsupportedOperationException("Unsupported Uri $uri")
        }
        return cursor
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val db = mHelper.writableDatabase
        val rows = when (mUriMatcher.match(uri)) {
            // A null selection deletes every row, as the schedule refresh in call() also does.
            TODAY_SCHEDULE -> db.delete(TableSchedule().tableName, selection, selectionArgs)
            else -> throw UnsupportedOperationException("Unsupported Uri $uri")
        }
        return rows
    }

    /**
     * Instead of a MIME type, the preview-video URI returns the stored preview video value, or an
     * empty string when the preference or its value is null; every other URI, the schedule one
     * included, throws.
     */
    override fun getType(uri: Uri): String {
        return when (mUriMatcher.match(uri)) {
            PREVIEW_VIDEO -> {
                val videos = Preference.previewVideos(context!!)
                Timber.i("preview videos : $videos")
                videos?.value ?: ""
            }
            else -> throw UnsupportedOperationException("Unsupported Uri $uri")
        }
    }

    override fun call(method: String?, arg: String?, extras: Bundle?): Bundle? {
        Timber.i("content provider call, method: $method")
        // With self_call set to true, failed fetches stay silent; a missing key or null extras
        // counts as false, so failures are announced on the error URI.
        val selfCall = extras?.getBoolean("self_call") ?: false
        when (method) {
            METHOD_TODAY_SCHEDULE -> {
                // A null arg becomes an empty user id, which is both sent to the server and stored
                // in each row's user_id column.
                val uid = arg ?: ""
                // The request is only subscribed here and this branch returns null at once;
                // results arrive later on an io thread, so callers watch NOTIFY_URI_TODAY_SCHEDULE
                // rather than the return value.
                LivePreviewApis.v2server.todaySchedule(uid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribeBy(
                        onError = {
                            Timber.i(it, "fetch today schedule failed!")
                            if (!selfCall) {
                                context!!.contentResolver.notifyChange(
                                    Uri.parse(NOTIFY_URI_ERROR_PREFIX)
                                        .buildUpon()
                                        .query("schedule")
                                        .build(),
                                    null
                                )
                            }
                        },
                        onNext = {
                            Timber.i("fetch today schedule successful!")
                            val db = mHelper.writableDatabase

                            db.beginTransaction()
                            try {
                            // Clearing and refilling in one transaction keeps readers from seeing
                            // an empty or half-filled table; if any insert throws, ending without
                            // setTransactionSuccessful rolls the delete back too.
                            db.delete(TableSchedule().tableName, null, null)
                            // Row ids follow timetable order from 100: the first lesson gets 100,
                            // the third 102, and the emptied table leaves no older ids to clash
                            // with.
                            var key = 100
                            it.timetable.forEach { data ->
                                with(ContentValues()) {
                                    put(TableSchedule().KEY, key++)
                                    put(TableSchedule().UCID, uid)
                                    put(TableSchedule().LESSON_ID, data.lesson_id)
                                    put(TableSchedule().LESSON_NAME, data.lesson_name)
                                    put(TableSchedule().SUBJECT, data.subject)
                                    put(TableSchedule().GRADE, data.grade)
                                    put(TableSchedule().LIVE_START, data.live_start)
                                    put(TableSchedule().LIVE_END, data.live_end)
                                    put(TableSchedule().COURSE_ID, data.course_id)
                                    put(TableSchedule().COURSE_TITLE, data.course_title)
                                    // SQLite has no boolean type, so the flag is stored as 1 or 0.
                                    put(
                                        TableSchedule().COURSE_ORDER,
                                        if (data.ordered) 1 else 0
                                    )
                                    db.insert(TableSchedule().tableName, null, this)
                                }
                            }
                            // Reached only when every insert returned without throwing; it commits
                            // the delete and all inserts together.
                            db.setTransactionSuccessful()
                            } finally {
                                // Observers are notified only after this, so a query run on the
                                // change sees the new rows.
                                db.endTransaction()
                            }

                            context!!.contentResolver.notifyChange(
                                Uri.parse(NOTIFY_URI_TODAY_SCHEDULE),
                                null
                            )
                        }
                    )
                return null
            }

            METHOD_PLAY_LIST -> {
                val uid = arg ?: ""
                // Bundle.getInt returns 0 for a missing key, so the default 3 applies only when
                // extras is null.
                val grade = extras?.getInt("grade") ?: 3
                // The preference is created before the request so the success callback can write
                // the JSON list into it.
                Preference(context!!, "live_preview", "preview_videos", "")
                    .let { pref: Preference<String> ->
                        LivePreviewApis.server.previewList(uid, grade)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                onError = {
                                    Timber.i(it, "fetch preview list failed!")
                                    if (!selfCall) {
                                        // Same error URI as the schedule fetch, but with the query
                                        // string preview.
                                        context!!.contentResolver.notifyChange(
                                            Uri.parse(NOTIFY_URI_ERROR_PREFIX)
                                                .buildUpon()
                                                .query("preview")
                                                .build(),
                                            null
                                        )
                                    }
                                },
                                onNext = {
                                    Timber.i("fetch preview list successful!")

                                    it.preview_list?.let { list ->
                                        pref.value = gson.toJson(list)
                                        // Runs only for a non-null preview_list; a null list
                                        // leaves the stored JSON as it was and notifies nobody.
                                        context!!.contentResolver.notifyChange(
                                            Uri.parse(NOTIFY_URI_PREVIEW_LIST),
                                            null
                                        )
                                    }
                                }
                            )
                    }
                return null
            }

            // Answered synchronously, unlike the two fetch methods, with fixed version and release
            // values plus endpoints from AppConf.
            METHOD_EDUCATION_INFO -> {
                return Bundle().apply {
                    putString("version", "1.1.0")
                    putBoolean("release", true)
                    putString("room_url", AppConf.endpointRoom)
                    putString("live_preview_video_domain", AppConf.liveDomain)
                }
            }
        }

        // Null or unknown methods fall through to the base ContentProvider, which returns null.
        return super.call(method, arg, extras)
    }

    companion object {
        const val AUTHORITY = "com.dralatro.live.education.air.provider"
        private const val NOTIFY_URI_PREVIEW_LIST = "content://$AUTHORITY/preview"
        private const val NOTIFY_URI_TODAY_SCHEDULE = "content://$AUTHORITY/schedule"
        private const val NOTIFY_URI_ERROR_PREFIX = "content://$AUTHORITY/error"

        /**
         * Match codes for the two registered patterns; they need only differ from each other and
         * from NO_MATCH.
         */
        private const val TODAY_SCHEDULE = 2
        private const val PREVIEW_VIDEO = 3

        const val METHOD_TODAY_SCHEDULE = "today_schedule"
        private const val METHOD_PLAY_LIST = "play_list"
        private const val METHOD_EDUCATION_INFO = "education_apk_info"
    }

    /**
     * Owns users_data.db; the defaults let the provider build it from a context alone.
     */
    private class DatabaseHelper(
        context: Context,
        name: String? = DB_NAME,
        factory: SQLiteDatabase.CursorFactory? = null,
        version: Int = VERSION_SCHEDULE
    ) : SQLiteOpenHelper(context, name, factory, version) {

        /**
         * Each table listed here is created in onCreate and dropped on upgrade.
         */
        private val mTables: Array<ProviderTable> = arrayOf(
            TableSchedule()
        )

        override fun onCreate(db: SQLiteDatabase?) {
            for (table in mTables) {
                db?.execSQL("CREATE TABLE ${table.tableName} ${table.structSql()}")
            }
        }

        /**
         * Any version change drops every listed table and recreates it empty, so all cached rows
         * are lost.
         */
        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            Timber.w("Upgrading database: $oldVersion -> $newVersion, wiping app data")
            for (table in mTables) {
                db?.execSQL("DROP TABLE IF EXISTS ${table.tableName}")
            }
            onCreate(db)
        }

        companion object {
            private const val DB_NAME = "users_data.db"

            private const val VERSION_INIT = 1
            private const val VERSION_SCHEDULE = 2
        }
    }
}
