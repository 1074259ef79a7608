/*
 * Wraps a month calendar widget with previous, next and today buttons, and marks the days that
 * have lessons. Each month change calls getTimetableTopics, which takes that month's topics from
 * an LRU cache keyed by year and month, or else fetches them from the server on an io thread and
 * caches them. updateTopic turns each dated topic into a marked day, merges it into the shared
 * schemeCalendar list and passes the whole list back to the widget. Date selections are converted
 * to java.util.Calendar by onDateSelected and forwarded to listener. The today button and
 * backToday set isClickToday before scrolling, and the next selection reads and clears it.
 */
package com.dralatro.live.education.module.course.schedule.wedget.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.haibin.calendarview.Calendar
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.HomepageApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.ClassScheduleLessonTopic
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.presenter.ClassSchedulePresenter
import com.dralatro.live.education.util.setOnclickAnimation
import com.dralatro.live.education.util.string2Calendar
import com.dralatro.live.education.util.Helper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.layout_course_calendar.view.*
import org.json.JSONObject

class CalendarView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {


    /**
     * Last selected date; it is replaced on every selection before the listener is called.
     */
    private var mCalendar: java.util.Calendar = java.util.Calendar.getInstance()
    /**
     * Only ever added to, so the marks of every month loaded so far go to the widget together.
     */
    private val schemeCalendar = ArrayList<Calendar>()
    private val schemeLocker = Unit
    /**
     * Set just before scrolling to today, so the selection that the scroll fires is reported as a
     * click.
     */
    private var isClickToday = false

    var listener: CalendarListener? = null

    /**
     * Topics cached per month under the key "year-month", for example "2024-5", with no zero
     * padding.
     */
    private val mTopicCache = ClassSchedulePresenter.ClassTopicLruCache(360)

    init {
        inflate(context, R.layout.layout_course_calendar, this)
        findViewById<Button>(R.id.btn_previous_month).setOnclickAnimation(true)
        findViewById<Button>(R.id.btn_next_month).setOnclickAnimation(true)
        findViewById<Button>(R.id.btn_today).setOnclickAnimation(true)
        this.findViewById<Button>(R.id.btn_previous_month).setOnClickListener {
            calendar.scrollToPre(true)
            ClientStatisticsManager.onEvent(context, JSONObject().apply {
                put(Key.PAGE_NAME, Page.COURSE_SCHEDULE)
                put(Key.EVEBT_ID, "切换月日历")
                put(Key.EVEBT_LABEL, "切换上个月")
            })
        }
        this.findViewById<Button>(R.id.btn_next_month).setOnClickListener {
            calendar.scrollToNext(true)
            ClientStatisticsManager.onEvent(context, JSONObject().apply {
                put(Key.PAGE_NAME, Page.COURSE_SCHEDULE)
                put(Key.EVEBT_ID, "切换月日历")
                put(Key.EVEBT_LABEL, "切换下个月")
            })
        }
        this.findViewById<Button>(R.id.btn_today).setOnClickListener {
            // Must be set before scrollToCurrent, because the scroll fires the date-selected
            // callback that reads this flag.
            isClickToday = true
            calendar.scrollToCurrent(true)
            ClientStatisticsManager.onEvent(context, JSONObject().apply {
                put(Key.PAGE_NAME, Page.COURSE_SCHEDULE)
                put(Key.EVEBT_ID, "切换月日历")
                put(Key.EVEBT_LABEL, "回到今天")
            })
        }
        // Runs after the buttons are wired, so the widget's listeners are attached once the layout
        // is inflated.
        initCalendar()
    }



    /**
     * 返回当天日期
     */
    fun backToday(){
        isClickToday = true
        calendar.scrollToCurrent(true)
        ClientStatisticsManager.onEvent(context, JSONObject().apply {
            put(Key.PAGE_NAME, Page.COURSE_SCHEDULE)
            put(Key.EVEBT_ID, "切换月日历")
            put(Key.EVEBT_LABEL, "回到今天")
        })
    }

    @SuppressLint("SetTextI18n")
    private fun initCalendar() {
        calendar.setOnDateSelectedListener { calendar, isClick ->
            onDateSelected(calendar, isClick)
        }
        // Each month change loads that month's topics; getTimetableTopics does not use the day
        // argument.
        calendar.setOnMonthChangeListener { year, month ->
            getTimetableTopics(year,month,1)
        }
    }

    @SuppressLint("SetTextI18n")
    fun scrollToCalendar(year: Int, month: Int, day: Int) {
        // The scroll is skipped only when year, month and day all equal the widget's current
        // values; a change in any one of them scrolls, and the title is updated in every case.
        if (calendar.curYear == year) {
            if (calendar.curMonth == month) {
                if (calendar.curDay != day) {
                    calendar.scrollToCalendar( year,  month, day, true)
                }
            }else{
                calendar.scrollToCalendar( year,  month, day, true)
            }
        }else{
            calendar.scrollToCalendar( year,  month, day, true)
        }

        tv_today.text = "${year}年${month}月"

    }
    @SuppressLint("CheckResult", "SetTextI18n")
    fun getTimetableTopics(year: Int, month: Int, day: Int) {
        calendar.updateCurrentDate()
        tv_today.text = "${year}年${month}月"
        // On a cache hit no request is made, so a month's marks come from the first successful
        // fetch.
        val topics = mTopicCache["$year-$month"]
        if (topics != null) {
            updateTopic(year, month, topics)
        } else {
            // A successful result is cached before it is drawn; on an error the stack trace is
            // printed and nothing is cached, so the next call for that month asks the server
            // again.
            HomepageApis.server.getTimetableTopics(Personal.uid, year, month)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mTopicCache.put("$year-$month",it)
                    updateTopic(year, month, it)

                },{it.printStackTrace()})
        }
    }


    @SuppressLint("SetTextI18n")
    private fun onDateSelected(calendar: Calendar, isClick: Boolean = false) {
        tv_today?.text = "${calendar.year}年${calendar.month}月"
        this.mCalendar = string2Calendar(calendar.year, calendar.month, calendar.day)
        // A pending today jump forces isClick to true for this one selection.
        if (isClickToday) {
            listener?.onCalendarDateSelected(mCalendar, true)
        } else {
            listener?.onCalendarDateSelected(mCalendar, isClick)
        }
        // Cleared on every selection, so the flag never affects more than one callback.
        isClickToday = false
    }

    private fun updateTopic(
        year: Int,
        month: Int,
        topics: Array<ClassScheduleLessonTopic>
    ) {
        try {

            // Topic dates are parsed as yyyy-MM-dd in the current locale.
            val localCalendar = java.util.Calendar.getInstance(Helper.currentLocale)
            val inputSDF = SimpleDateFormat("yyyy-MM-dd", Helper.currentLocale)
            val scheme = ArrayList<com.haibin.calendarview.Calendar?>()
            for (it in topics) {
                // Topics with an empty date are logged and skipped rather than parsed.
                if(it.date.isNotEmpty()){
                    val c = com.haibin.calendarview.Calendar()
                    localCalendar.time = inputSDF.parse(it.date)
                    c.year = localCalendar.get(java.util.Calendar.YEAR)
                    // java.util.Calendar months start at 0, so a date in month 03 is read as 2 and
                    // stored as 3.
                    c.month = localCalendar.get(java.util.Calendar.MONTH) + 1
                    c.day = localCalendar.get(java.util.Calendar.DAY_OF_MONTH)
                    // statuses 1 to 3 are marked with scheme type 1, all others with -1
                    val status = when (it.dateStatus) {
                        1, 2, 3 -> 1
                        else -> -1
                    }
                    c.addScheme(Calendar.Scheme(status, 0, "", ""))
                    scheme.add(c)
                }else{
                    Log.e("lanlan","日历存在topic空，uid ${Personal.uid} $year-$month")
                }

            }
            // The contains check stops a day that is already in the list from being added again
            // when a month is reloaded.
            synchronized(schemeLocker){
                for (item in scheme){
                    if (item != null) {
                        if(!schemeCalendar.contains(item)){
                            schemeCalendar.add(item)
                        }
                    } else {
                        Log.e("lanlan","日历存在scheme空，uid ${Personal.uid} $year-$month")
                    }
                }
            }
            // The widget is only updated when at least one marked day exists; otherwise the empty
            // case is logged.
            if (schemeCalendar.isNotEmpty()) {
                calendar.setSchemeDate(schemeCalendar.toTypedArray().toList())
            } else
                Log.e("lanlan","日历存在schemeCalendar空，uid ${Personal.uid} $year-$month")
        } catch (e: Exception) {
            Log.e("lanlan","日历 Exception ${e.localizedMessage}")
            e.printStackTrace()
        }

    }

    interface CalendarListener {
        /**
         * isClick is true for a tap on a day, or when the selection follows a jump to today.
         */
        fun onCalendarDateSelected(calendar: java.util.Calendar, isClick: Boolean = false)
    }
}
