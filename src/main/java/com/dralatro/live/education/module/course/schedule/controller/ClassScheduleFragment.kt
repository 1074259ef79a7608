/*
 * Shows the lessons of one selected day for the current student in a two-column grid, fetched
 * through HomepageApis and cached per student and date. Calendar clicks, pull-to-refresh, student
 * changes, reconnects, load-service retries, course-center refresh requests and successful punch
 * sign-ups all lead into getScheduleLessons, which reads mCalendar and mForceRefresh to choose
 * between the cache and the network. Fetched lessons are sorted, split into two time groups,
 * padded to even counts and handed to Adapter. Punch sign-up opens PunchSignDialog, which calls
 * back onPunchSign to submit through PunchModel and then reload the day.
 */
package com.dralatro.live.education.module.course.schedule.controller

import android.annotation.SuppressLint
import android.net.NetworkInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kingja.loadsir.core.LoadSir
import com.dralatro.live.education.IDManager
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.ApiException
import com.dralatro.live.education.apis.HomepageApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.ClassScheduleLesson
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.fragment.BaseFragment
import com.dralatro.live.education.module.course.schedule.adapter.Adapter
import com.dralatro.live.education.module.course.schedule.adapter.ClassScheduleListener
import com.dralatro.live.education.module.course.schedule.wedget.calendar.CalendarTopView
import com.dralatro.live.education.module.punch.PunchModel
import com.dralatro.live.education.module.punch.data.PunchCourse
import com.dralatro.live.education.module.punch.data.PunchStatus
import com.dralatro.live.education.module.punch.wedget.PunchSignDialog
import com.dralatro.live.education.module.punch.wedget.SignUpFailDialog
import com.dralatro.live.education.module.punch.wedget.SignUpSuccessDialog
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.presenter.ClassSchedulePresenter
import com.dralatro.live.education.util.EmptyCallback
import com.dralatro.live.education.util.ErrorCallback
import com.dralatro.live.education.util.LoadingCallback
import com.dralatro.live.education.util.RefreshUtil
import com.dralatro.live.education.util.getStringToDate
import com.dralatro.live.education.util.getTimeArea
import com.dralatro.live.education.util.string2Calendar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import org.json.JSONObject

class ClassScheduleFragment : BaseFragment(), ClassScheduleListener,
    CalendarTopView.CalendarTopListener,
    PunchSignDialog.PunchSIgnListener{

    /**
     * Returns null before the view is created or after it is destroyed, so callers that use !!
     * must run only while the view exists.
     */
    private fun <T : View> findViewById(id: Int): T? = view?.findViewById(id)

    /**
     * Holds one schedule response per student and day, keyed as "ucid/year-month-day" with an
     * unpadded month from 1 to 12, so a calendar month index of 2 becomes key part 3.
     */
    private val mLessonCache = ClassSchedulePresenter.LessonLruCache(360)
    private var mStudentUcid = 0
    private var mLessonDisposable: Disposable? = null
    private val mAdapter = Adapter()
    /**
     * Built on first use, and context!! throws if the fragment is detached at that moment.
     */
    private val mPunchModel: PunchModel by lazy { PunchModel(context!!) }
    private var mPunchSignDialog:PunchSignDialog?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_class_schedule2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = findViewById<RecyclerView>(R.id.rcv_course)!!
        with(recyclerView) {
            layoutManager = GridLayoutManager(context, 2)
            adapter = mAdapter
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        // Pull-to-refresh forces a network load but passes showCallback false, so the loading
        // layout does not replace the refresh header; load-more is turned off.
        findViewById<SmartRefreshLayout>(R.id.srl_refresh)!!.apply {
            setOnRefreshListener {
                mForceRefresh = true
                getScheduleLessons(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH]+1,mCalendar[Calendar.DAY_OF_MONTH],false)
            }
            setEnableLoadmore(false)
            setRefreshHeader(ClassicsHeader(context).setEnableLastTime(false))
        }
        findViewById<CalendarTopView>(R.id.view_calendar_top)!!.listener = this

        // One dialog is built per view creation and reused for every sign-up; its listener routes
        // the confirmed sign-up to onPunchSign.
        mPunchSignDialog = PunchSignDialog.Builder(context!!).build()
        mPunchSignDialog?.listener = this
        mForceRefresh = true
        // The first load is forced so that a cached response for today is not reused when the view
        // is created again.
        getScheduleLessons(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH]+1,mCalendar[Calendar.DAY_OF_MONTH])

        findViewById<CalendarTopView>(R.id.view_calendar_top)?.getTimetableTopics(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH]+1)
    }
    /**
     * Holds the selected day; Calendar.MONTH is 0-based, so every call adds 1 before building API
     * arguments or cache keys.
     */
    internal var mCalendar = Calendar.getInstance()
    override fun onClickCalendarDay(year: Int, month: Int, day: Int) {
        // A click on the day already selected does nothing; any other day replaces mCalendar and
        // loads without forcing, so a cached day renders without a request.
        if (day==mCalendar[Calendar.DAY_OF_MONTH]&&month==mCalendar[Calendar.MONTH]+1&&year==mCalendar[Calendar.YEAR]) {

        } else {
            mCalendar = string2Calendar(year, month, day)
            getScheduleLessons(year, month, day)
        }
    }
    override fun onConnectivityChanged(info: NetworkInfo) {
        super.onConnectivityChanged(info)
        // On reconnect while logged in, the day and the month topics are reloaded; the lesson load
        // is not forced, so a cached day is shown from the cache.
        if (info.isConnected && Personal.isLogged) {
            getScheduleLessons(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH]+1,mCalendar[Calendar.DAY_OF_MONTH])
            findViewById<CalendarTopView>(R.id.view_calendar_top)?.getTimetableTopics(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH]+1)
        }
    }

    override fun onStudentChanged(ucid: Int) {
        super.onStudentChanged(ucid)
        // The cache key holds the student and the date; a forced load refreshes the current day
        // for the new student.
        mStudentUcid = ucid
        mForceRefresh = true
        getScheduleLessons(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH]+1,mCalendar[Calendar.DAY_OF_MONTH])
        findViewById<CalendarTopView>(R.id.view_calendar_top)?.getTimetableTopics(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH]+1)
        findViewById<CalendarTopView>(R.id.view_calendar_top)?.updatePersonal()
    }

    /**
     * Wraps the RecyclerView in LoadSir layouts on first access, which must happen after the view
     * exists because findViewById returns null before that. Tapping a callback layout reloads the
     * month topics and force-loads the selected day.
     */
    val loadService by lazy {
        LoadSir.getDefault()
            .register(findViewById<RecyclerView>(R.id.rcv_course)) { _: View? ->
                findViewById<CalendarTopView>(R.id.view_calendar_top)?.getTimetableTopics(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH]+1)
                mForceRefresh = true
                getScheduleLessons(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH]+1,mCalendar[Calendar.DAY_OF_MONTH])
            }
    }

    /**
     * Starts true and is cleared only after a non-empty lesson list is shown. An empty or failed
     * result leaves it set, so after an empty day, clicking another day still goes to the network
     * even if that day is cached.
     */
    internal var mForceRefresh = true

    @SuppressLint("CheckResult")
    private fun getScheduleLessons(year: Int, month: Int, day: Int, showCallback: Boolean = true) {
        if (Personal.isLogged) {
            mLessonDisposable?.dispose()
            val cacheKey = "$mStudentUcid/$year-$month-$day"
            val classScheduleBean = mLessonCache[cacheKey]
            if (classScheduleBean == null || mForceRefresh) {
                mLessonDisposable = HomepageApis.server.getScheduleLessons(year, month, day)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // The loading layout only appears when no lessons are listed yet, so a
                        // reload with lessons on screen keeps the old list visible.
                        if (showCallback && mAdapter.itemCount == 0) {
                            loadService.showCallback(LoadingCallback::class.java)
                        }
                    }
                    .subscribe({ response ->
                        if (findViewById<SmartRefreshLayout>(R.id.srl_refresh)!!.isRefreshing) {
                            findViewById<SmartRefreshLayout>(R.id.srl_refresh)!!.finishRefresh(true)
                        }
                        // The response is cached even when it has no lessons, so a later unforced
                        // visit to that day shows the empty layout from the cache.
                        mLessonCache.put(cacheKey, response)
                        if (response.dateDetail.lessons != null && response.dateDetail.lessons.isNotEmpty()) {
                            findViewById<ConstraintLayout>(R.id.ll_empty_image_tip)!!.visibility = View.GONE
                            mForceRefresh = false
                            updateLessons(response.dateDetail.lessons)
                            loadService.showSuccess()
                        } else {
                            EmptyCallback.setInfo("暂无课程")
                            loadService.showCallback(EmptyCallback::class.java)
                        }
                    }, { e ->
                        if (findViewById<SmartRefreshLayout>(R.id.srl_refresh)!!.isRefreshing) {
                            findViewById<SmartRefreshLayout>(R.id.srl_refresh)!!.finishRefresh(false)
                        }

                        // The error layout only replaces an empty list; if lessons are listed,
                        // they stay and the error is only printed.
                        if (mAdapter.itemCount == 0) {
                            loadService.showCallback(ErrorCallback::class.java)
                        }
                        e.printStackTrace()
                    })
            } else {
                if (classScheduleBean.dateDetail.lessons != null && classScheduleBean.dateDetail.lessons.isNotEmpty()) {
                    findViewById<ConstraintLayout>(R.id.ll_empty_image_tip)!!.visibility = View.GONE
                    mForceRefresh = false
                    updateLessons(classScheduleBean.dateDetail.lessons)
                    loadService.showSuccess()
                } else {
                    EmptyCallback.setInfo("暂无课程")
                    loadService.showCallback(EmptyCallback::class.java)
                }
            }
        }
    }

    /**
     * Sorts the array in place with csort, then splits it by getTimeArea: area 0 goes to the first
     * group, areas 1 and 2 to the second, and any other value is left out. Each group numbers its
     * positions from 0, and only its first lesson gets clockFormat 1 or 2.
     */
    private fun updateLessons(lesson: Array<ClassScheduleLesson>?) {
        val orgdata = ArrayList<ClassScheduleLesson>()
        val noorgdata = ArrayList<ClassScheduleLesson>()
        var alldata = ArrayList<ClassScheduleLesson>()
        lesson?.sortWith(csort)
        var ordpoStart: Int = 0
        var noordpoStart: Int = 0
        if (lesson != null && lesson.isNotEmpty()){
            for (_lesson in lesson) {
                when (getTimeArea(_lesson.liveStart)) {
                    0 -> {
                        if (ordpoStart == 0) {
                            _lesson.clockFormat = 1
                        }
                        _lesson.position = ordpoStart
                        ordpoStart++
                        orgdata.add(_lesson)
                    }
                    1, 2 -> {
                        if (noordpoStart == 0) {
                            _lesson.clockFormat = 2
                        }
                        _lesson.position = noordpoStart
                        noordpoStart++
                        noorgdata.add(_lesson)
                    }
                }
            }

            // Example: three lessons in area 0 and two in area 1 give positions 0, 1, 2, then a
            // padding item with position 3, then 0, 1; six items in all, so the second group
            // starts on a new grid row.
            if (orgdata.isNotEmpty()) {
                for (_lesson in orgdata) {
                    alldata.add(_lesson)
                }
                // 奇数个时补一个空白占位，使两列网格对齐
                if(ordpoStart % 2 > 0){
                    alldata.add(ClassScheduleLesson("", "", "", "", 0, 0, "", "", "", "", 0, 0, 0, 0, null, "", true, ordpoStart))
                }
            }
            if (noorgdata.isNotEmpty()) {
                for (_lesson in noorgdata) {
                    alldata.add(_lesson)
                }
                if(noordpoStart % 2 > 0){
                    // The padding item for the second group likewise takes the group's count as
                    // its position.
                    alldata.add(ClassScheduleLesson("", "", "", "", 0, 0, "", "", "", "", 0, 0, 0, 0, null, "", true, noordpoStart))
                }
            }

        }

        // An empty array, or null, still reaches this call with an empty list. context!! throws if
        // the fragment is detached at this point.
        mAdapter.notify(context!!, false, alldata, emptyMap(), this)
    }

    /**
     * Lessons without liveStart sort after all others. The rest are ordered by their parsed start
     * times, earliest first.
     */
    val csort: Comparator<ClassScheduleLesson> = Comparator { lesson1, lesson2 ->
        when {
            TextUtils.isEmpty(lesson1.liveStart) -> {
                1
            }
            TextUtils.isEmpty(lesson2.liveStart) -> {
                -1
            }
            else -> {
                // Both start times are parsed with the same pattern and compared, so lessons on
                // one day sort by clock time.
                getStringToDate(lesson1.liveStart, "yyyy-MM-dd HH:mm:ss").compareTo(getStringToDate(lesson2.liveStart, "yyyy-MM-dd HH:mm:ss"))
            }
        }
    }
    fun setLessonforShow(_lesson: ClassScheduleLesson, position: Int, timeFormat: Int){
        if (position<2){
            _lesson.position = position
            _lesson.clockFormat = timeFormat
        }else{
            _lesson.position = position
        }
    }

    override fun onClickScheduleLesson(lesson: ClassScheduleLesson) {
        // Opens the course route, passing only the lesson's courseId.
        IDManager.dispatch(context, "course", Bundle().apply { putString("courseId", lesson.courseId) })
    }

    override fun onClickScheduleOption(
        lesson: ClassScheduleLesson,
        action: String,
        bundle: Bundle
    ) {
        // The action and its bundle come from the adapter and are dispatched unchanged.
        IDManager.dispatch(context,action,bundle)
    }

    override fun onClickPunchSignUp(lesson: ClassScheduleLesson, punchStatus: PunchStatus?) {
        // The lesson supplies the subject, names, id and start time; the counters and end time it
        // does not carry are set to -1.
        mPunchSignDialog?.setPunchSignInfo(Personal.uid,
            PunchCourse(
                count_down = -1,
                num_joined = -1,
                score_total = -1,
                is_joined = -1,
                subject = lesson.subject,
                clock_in_name = lesson.lessonName,
                clock_in_id = lesson.lessonId,
                clock_in_description = lesson.courseName,
                start_time = lesson.liveStart,
                end_time = -1
            )
        )
        mPunchSignDialog?.show()
    }

    @SuppressLint("CheckResult")
    override fun onPunchSign(uid: String, cid: String, credit: Int, time: String) {
        // On success the current day is force-loaded, a success dialog shows the time and credit
        // if the fragment is still attached, and a sign-up statistics event records the credit and
        // course id.
        mPunchModel.punchSignUp(cid, uid, credit)
            .concatData()
            .subscribe({
                // mForceRefresh is set here, so the current day is loaded again from the network.
                mForceRefresh = true
                getScheduleLessons(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH]+1,mCalendar[Calendar.DAY_OF_MONTH])

                if(context!=null) {
                    SignUpSuccessDialog.Builder(context!!)
                        .build()
                        .showDialog(time, credit)
                }
                ClientStatisticsManager.onEvent(
                    context,
                    JSONObject().apply {
                        put(Key.PAGE_NAME, Page.COURSE_SCHEDULE)
                        put(Key.EVEBT_ID, "报名打卡")
                        put(Key.EVEBT_LABEL, "报名打卡")
                    },
                    JSONObject().apply {
                        put(Key.PUNCH_CREDIT, credit)
                        put(Key.PUNCH_COURSE_ID, cid)
                    }
                )
            },{
                // Only an ApiException shows the failure dialog, with its code; any other error is
                // only printed.
                if (it is ApiException){
                    if (context!=null)
                    SignUpFailDialog.Builder(context!!,it.code,"操作失败，请稍后重试").build().show()
                }
                it.printStackTrace()
            })
    }

    /**
     * 课程中心需要刷新时重新加载课表
     */
    override fun onStart() {
        super.onStart()
        // Registers a callback through RefreshUtil each time the fragment starts; when it fires,
        // the current day is force-loaded and the month topics are fetched again.
        RefreshUtil.refreshCourseCenter{
            mForceRefresh = true
            getScheduleLessons(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH]+1,mCalendar[Calendar.DAY_OF_MONTH])
            findViewById<CalendarTopView>(R.id.view_calendar_top)?.getTimetableTopics(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH]+1)
        }
    }


    override fun onDestroyView() {
        // Disposing before the view goes away stops a pending response from reaching callbacks
        // whose findViewById(...)!! would throw once the view is gone.
        mLessonDisposable?.dispose()
        super.onDestroyView()
    }

    companion object {

        /**
         * JvmStatic lets Java callers use newInstance as a static method on the class.
         */
        @JvmStatic
        fun newInstance() =
            ClassScheduleFragment()
    }
}
