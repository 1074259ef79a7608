/*
 * Fetches class schedule data for a calendar screen and pushes it to the view: monthly day
 * markers, each day's lessons with recommended messages, and the punch status of those lessons.
 * Monthly topics become calendar-view day objects carrying a scheme type, merged into
 * schemeCalendar under schemeLocker and sent to the view as an array snapshot. Daily lessons are
 * looked up by a yyyy-MM-dd key in LRU caches, or fetched after a 500 ms delay that the next day
 * request cancels. Fetched lessons then trigger requestPunchListStatus, which caches punch status
 * under the same key. View callbacks from background results go through mHandler.
 */
package com.dralatro.live.education.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.util.LruCache
import com.haibin.calendarview.Calendar.Scheme
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.ClassScheduleBean
import com.dralatro.live.education.data.ClassScheduleLesson
import com.dralatro.live.education.data.ClassScheduleLessonTopic
import com.dralatro.live.education.data.HomepageMessage
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.feature.IClassScheduleModel
import com.dralatro.live.education.feature.IClassSchedulePresenter
import com.dralatro.live.education.feature.IClassScheduleView
import com.dralatro.live.education.module.punch.api.PunchApi
import com.dralatro.live.education.module.punch.data.PunchStatus
import com.dralatro.live.education.util.Helper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import timber.log.Timber

class ClassSchedulePresenter(context: Context) : VMPresenter<IClassScheduleView, IClassScheduleModel>(context), IClassSchedulePresenter {

    companion object {
        const val DEFAULT_DATE_FORMAT = "yyyy-MM-dd"
        /**
         * LRU limits are weighed by sizeOf, so they count elements, not entries: lessons plus
         * messages for the lesson cache, and map entries for the punch cache, which reuses this
         * limit.
         */
        private const val LESSON_CACHE_SIZE = 360
        private const val SCHEMA_CACHE_SIZE = 120
        private const val LOAD_LESSON_DELAY = 500L
    }

    /**
     * Holds the pending delayed lesson load. Each day load disposes it first, so only the latest
     * requested day gets fetched.
     */
    private var preLoadConsumer: Disposable? = null

    /**
     * Shared and reassigned inside concatMap on the io thread. It only splits a Date into year,
     * 1-based month and day.
     */
    internal val mCalendar = Calendar.getInstance(Helper.getCurrentLocale())

    private val mSchemeCache = SchemeLruCache(SCHEMA_CACHE_SIZE)
    internal val mLessonCache = LessonLruCache(LESSON_CACHE_SIZE)
    private val mPunchLruCache = PunchLruCache(LESSON_CACHE_SIZE)

    /**
     * Produces the day keys used by both mLessonCache and mPunchLruCache, so a lesson bean and its
     * punch status share one key.
     */
    private val mSimpleDateFormat = SimpleDateFormat(DEFAULT_DATE_FORMAT, Helper.getCurrentLocale())

    private var currentMonthKey: String? = null

    /**
     * Monitor for every read and write of schemeCalendar in the topic callback, and for the
     * snapshots posted to the view.
     */
    internal val schemeLocker = Unit

    /**
     * Merged day markers for all months loaded so far. It grows by adding days not already present
     * and is emptied only in attach.
     */
    internal var schemeCalendar = java.util.ArrayList<com.haibin.calendarview.Calendar>()

    override fun attach(view: IClassScheduleView?, model: IClassScheduleModel?) {
        super.attach(view, model)
        // Drops cached schemes and lessons, but not punch status, so a new view starts by
        // refetching them.
        onLowMemory()
        schemeCalendar.clear()
    }

    override fun loadLessonsForCurrentMonth() {
    }

    /**
     * The key uses year and month exactly as passed, unpadded, so month 3 gives a key ending in
     * _3. A non-empty cached array returns early without notifying the view, since its days are
     * already in schemeCalendar. An empty cached array falls through and is reloaded.
     */
    override fun loadMonthTopics(year: Int, month: Int) {
        val key = "scheme_${year}_${month}"
        currentMonthKey = key
        Timber.d("loadMonthTopics with cacheKey=$key")
        mSchemeCache[key]?.let { cacheSchemes ->
            if (cacheSchemes.isNotEmpty()) {
                // no update needed.
                Timber.d("cache found: $cacheSchemes")
                return
            }
        }

        // With no model, call is null and nothing runs. doOnNext sits before retry(2), so
        // whichever of up to three attempts succeeds fills the cache.
        val call = model?.loadLessonTopic(year, month)
                ?.doOnNext { schemes ->
                    mSchemeCache.put(key, schemes)
                    Timber.d("save it into cache, current cache size=${mSchemeCache.size()}")
                }
                ?.subscribeOn(Schedulers.io())
                ?.retry(2)

        call?.autoDispose(this, PresenterLifecycle.Event.DETACH)
                ?.subscribeBy({ e ->
                    Timber.e("load lesson topics error: ${e.localizedMessage}")
                }, {
                }, { topics ->
                    val cal = Calendar.getInstance(Helper.getCurrentLocale())
                    // A local formatter is built for each result instead of reusing
                    // mSimpleDateFormat.
                    val simpleDateFormat = SimpleDateFormat(DEFAULT_DATE_FORMAT, Helper.getCurrentLocale())
                    var schemes = arrayListOf<com.haibin.calendarview.Calendar>()
                    for (topic in topics) {
                        val calendar = com.haibin.calendarview.Calendar()
                        val date = simpleDateFormat.parse(topic.date)
                        cal.time = date
                        calendar.year = cal.get(Calendar.YEAR)
                        // Calendar.MONTH is zero-based and the calendar view uses 1–12, so index 0
                        // becomes month 1.
                        calendar.month = cal[Calendar.MONTH] + 1
                        calendar.day = cal.get(Calendar.DAY_OF_MONTH)

                        // Statuses 1, 2 and 3 pass through as the scheme type. Any other value,
                        // for example 0, becomes -1.
                        val type = when (topic.dateStatus) {
                            1 -> 1
                            2 -> 2
                            3 -> 3
                            else -> -1
                        }
                        val scheme = Scheme(type, 0, "", "")
                        calendar.addScheme(scheme)
                        schemes.add(calendar)
                    }

                    // contains relies on the library Calendar's equals. A day already present
                    // keeps its existing scheme, even if a refetch reports a different status.
                    synchronized(schemeLocker) {
                        for (calendar in schemes) {
                            if (!this.schemeCalendar.contains(calendar)) {
                                this.schemeCalendar.add(calendar)
                            }
                        }
                    }
                    mHandler.post {
                        // Copies the list under the lock, so the view gets a fixed array even
                        // while later callbacks keep adding.
                        view?.onLessonTopicsChanged(synchronized(schemeLocker) { schemeCalendar.toTypedArray() })
                    }
                })
    }

    /**
     * On a cache hit the view updates synchronously with the cached punch status, which is null if
     * none was cached. The second complete argument is true when the lessons are null or empty.
     */
    override fun loadLessonsForDay(date: Date, complete: ((success: Boolean, todayMatch: Boolean) -> Unit)?) {
        preLoadConsumer?.disposeIfNot()
        Timber.d("find cache start: " + System.currentTimeMillis())
        val key = mSimpleDateFormat.format(date)
        val cache = mLessonCache[key]
        val status = mPunchLruCache[key]
        Timber.d("find cache end: " + System.currentTimeMillis())
        cache?.let {
            val lessons = it.dateDetail.lessons
            view?.onLessonsChanged(lessons, it.recommendMessages, status)
            complete?.invoke(true, lessons.isNullOrEmpty())
        } ?: run {
            // On a cache miss, the fetch starts only after LOAD_LESSON_DELAY. Quickly switching
            // days therefore disposes earlier timers before any request is made.
            preLoadConsumer = Observable.timer(LOAD_LESSON_DELAY, TimeUnit.MILLISECONDS)
                .concatMap {
                    mCalendar.time = date
                    val year = mCalendar.get(Calendar.YEAR)
                    val month = mCalendar.get(Calendar.MONTH) + 1
                    val dayOfMonth = mCalendar.get(Calendar.DATE)

                    // The bean is cached before punch status arrives, so a later hit shows lessons
                    // even if the punch request failed.
                    model?.loadLessons(year, month, dayOfMonth)
                        ?.doOnNext { mLessonCache.put(key, it) }
                }
                    .subscribeOn(Schedulers.io())
                    .retry(2)
                    .autoDispose(this, PresenterLifecycle.Event.DETACH)
                    .subscribeBy({ e ->
                        Timber.e("load lessons error: ${e.localizedMessage}")
                        // Reached only after the retries are used up; complete gets (false, false)
                        // on the main thread.
                        mHandler.post {
                            complete?.invoke(false, false)
                        }
                    }, {}, {
                            mHandler.post {
                                val lessons = it?.dateDetail?.lessons
                                val topics = it?.recommendMessages
                                // Unlike the cache-hit path, the view gets these lessons only
                                // through requestPunchListStatus, once punch status has arrived or
                                // failed.
                                requestPunchListStatus(lessons, topics, key)
                                complete?.invoke(true, lessons.isNullOrEmpty())
                            }
                    })
        }
    }

    /**
     * Runs on the main thread from the posted callbacks. It collects every lessonId and asks for
     * their punch status. On error the view gets the lessons with an empty map. On success the map
     * is shown and cached under key. Null or empty lessons skip the request, show an empty map and
     * cache nothing.
     */
    @SuppressLint("CheckResult")
    internal fun requestPunchListStatus(lesson: Array<ClassScheduleLesson>?,
                                         recommendMessages: Array<HomepageMessage>?, key: String) {
        val searchIds = arrayListOf<String>()
        lesson?.let {
            if (it.isNotEmpty()) {
                for (i in it.indices) {
                    val tmp = it[i]
                    searchIds.add(tmp.lessonId)
                }
                val call = PunchApi.server.getPunchListStatus(Personal.uid, searchIds.toTypedArray())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                call.concatData().autoDispose(this, PresenterLifecycle.Event.DETACH).subscribeBy({ e ->
                    e.printStackTrace()
                    view?.onLessonsChanged(lesson, recommendMessages, mapOf())
                }, {}, {
                    view?.onLessonsChanged(lesson, recommendMessages, it.punch_status)
                    // Cached only after a successful response, so failures are refetched next
                    // time.
                    mPunchLruCache.put(key, it.punch_status)
                })
                return
            }
        }
        view?.onLessonsChanged(lesson, recommendMessages, mapOf())
    }

    /**
     * Same fetch path as a cache miss in loadLessonsForDay, minus the cache lookup. The new bean
     * replaces any cached one for that key, while the cached punch status stays until the new
     * punch request succeeds.
     */
    override fun forceLoadLessonsForDay(date: Date, complete: ((success: Boolean, todayMatch: Boolean) -> Unit)?) {
        val key = mSimpleDateFormat.format(date)
        preLoadConsumer?.disposeIfNot()
        preLoadConsumer = Observable.timer(LOAD_LESSON_DELAY, TimeUnit.MILLISECONDS)
                .concatMap {
                    mCalendar.time = date
                    val year = mCalendar.get(Calendar.YEAR)
                    val month = mCalendar.get(Calendar.MONTH) + 1
                    val dayOfMonth = mCalendar.get(Calendar.DATE)

                    model?.loadLessons(year, month, dayOfMonth)
                            ?.doOnNext { mLessonCache.put(key, it) }
                }
                .subscribeOn(Schedulers.io())
                .retry(2)
                .autoDispose(this, PresenterLifecycle.Event.DETACH)
                .subscribeBy({ e ->
                    Timber.e("load lessons error: ${e.localizedMessage}")
                    mHandler.post {
                        complete?.invoke(false, false)
                    }
                }, {}, {
                    mHandler.post {
                        val lessons = it?.dateDetail?.lessons
                        val topics = it?.recommendMessages
                        requestPunchListStatus(lessons, topics, key)
                        complete?.invoke(true, lessons.isNullOrEmpty())
                    }
                })
    }

    override fun finishScheme(calendar: com.haibin.calendarview.Calendar) {
        if (this.schemeCalendar.contains(calendar)) {
            // Acts only when the passed day's first scheme has type 3. The stored equal entry, not
            // the argument, is then reset to a single type-1 scheme.
            if (!calendar.schemes.isNullOrEmpty()
                    && calendar.schemes.first().type == 3) {
                val existCalendar = this.schemeCalendar[this.schemeCalendar.indexOf(calendar)]
                existCalendar.schemes.apply {
                    clear()
                    add(Scheme(1, 0, "", ""))
                }
                mHandler.post {
                    view?.onLessonTopicsChanged(synchronized(schemeLocker) { this.schemeCalendar.toTypedArray() })
                }
            }
        }
    }

    /**
     * Leaves mPunchLruCache and schemeCalendar intact.
     */
    override fun onLowMemory() {
        Timber.d("remove all memory cache.")
        mSchemeCache.evictAll()
        mLessonCache.evictAll()
    }


    class SchemeLruCache(size: Int) : LruCache<String, Array<ClassScheduleLessonTopic>>(size) {
        override fun sizeOf(key: String?, value: Array<ClassScheduleLessonTopic>?): Int {
            // Weight is the topic count, so at most 120 topics are cached across all months; a
            // null value weighs 0.
            return value?.size ?: 0
        }
    }

    class LessonLruCache(size: Int) : LruCache<String, ClassScheduleBean>(size) {
        override fun sizeOf(key: String?, value: ClassScheduleBean?): Int {
            // Weight is lessons plus recommended messages. For example, 4 lessons and 2 messages
            // weigh 6 of the 360 allowed.
            return value?.let {
                var size = 0
                size += it.dateDetail.lessons?.size ?: 0
                size += it.recommendMessages?.size ?: 0
                size
            } ?: 0
        }
    }

    class ClassTopicLruCache(size: Int) : LruCache<String, Array<ClassScheduleLessonTopic>>(size) {
        override fun sizeOf(key: String?, value: Array<ClassScheduleLessonTopic>?): Int {
            return value?.size ?: 0
        }
    }

    class PunchLruCache(size: Int) : LruCache<String, Map<String, PunchStatus>>(size) {
        /**
         * Weight is the number of lesson ids in the status map; an empty map weighs 0 and is still
         * stored.
         */
        override fun sizeOf(key: String?, value: Map<String, PunchStatus>?): Int {
            return value?.size ?: 0
        }
    }
}
