/*
 * A week-strip header for a course schedule, with day cells, the user's identity, a profile popup
 * and buttons to move between weeks or open a month calendar dialog. Drawing starts in
 * initWeekDay, which marks each day cell by looking up that day's month in an LRU cache of lesson
 * topics. When that month is missing, or the force flag is still set, it calls getTimetableTopics,
 * whose network callback fills the cache and calls initWeekDay again. Every date change, from a
 * day cell, the month dialog or the week arrows, updates mCalendar and mSelectedCalendar and is
 * forwarded to listener with a one-based month. isActive lets async callbacks skip toasts once the
 * view has left its window.
 */
package com.dralatro.live.education.module.course.schedule.wedget.calendar

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.dorvemex.exerciseanalysis.widget.CircleImageView

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.IDManager
import com.dralatro.live.education.R
import com.dralatro.live.education.activity.TestWebViewActivity
import com.dralatro.live.education.apis.HomepageApis
import com.dralatro.live.education.apis.LoginApi
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.ClassScheduleLessonTopic
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.login.controller.LoginActivity
import com.dralatro.live.education.module.login.controller.ResetPsdDialog
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.presenter.ClassSchedulePresenter
import com.dralatro.live.education.util.AppHelper
import com.dralatro.live.education.util.CalendarDate
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.util.getAdjacentWeeks
import com.dralatro.live.education.util.getCurrWeeks
import com.dralatro.live.education.util.getTargetWeeks
import com.dralatro.live.education.util.getWeekEndTime
import com.dralatro.live.education.util.getWeekStartTime
import com.dralatro.live.education.util.string2Calendar
import com.dralatro.live.education.util.setOnclickAnimation
import com.dralatro.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.util.Calendar

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast
import org.json.JSONObject

/**
 * Registers itself as the listener for its day cells, the month dialog and its own buttons, so all
 * date input ends up in this class.
 */
class CalendarTopView(context: Context?, attrs: AttributeSet?): ConstraintLayout(context,attrs), CalendarDayView2.CalendarDayListener, CalendarDialog.CalendarDialogListener, View.OnClickListener {
    private val mTypeFace = "sans-serif-thin"
    /**
     * Days of the week currently shown; initWeekDay builds its range label from the first and last
     * entries and calls back with this same list after a fetch.
     */
    private var weeks = arrayListOf<Calendar>()//一周七天
    /**
     * Reference date for navigation. Calendar.MONTH is zero-based, so every call to the listener
     * or the dialog adds 1.
     */
    private var mCalendar: Calendar = Calendar.getInstance()
    /**
     * Topic arrays keyed by year and one-based month joined with a hyphen, so March of a year is
     * stored under that year followed by "-3"; 360 is the capacity given to the cache.
     */
    private val mTopicCache = ClassSchedulePresenter.ClassTopicLruCache(360)
    /**
     * Starts true so the first draw fetches from the network; only a successful fetch clears it,
     * and nothing here sets it back.
     */
    private var mForceRefresh: Boolean = true//强制刷新

    private var mCalendarDialog: CalendarDialog? = null
    /**
     * Selected day, built from the raw zero-based Calendar.MONTH and handed to each day cell so it
     * can mark the selection.
     */
    private var mSelectedCalendar:CalendarDate?=null

    private var popupWindow: PopupWindow? = null

    /**
     * Bounds of the schedule range from the timetable response. They are compared with week times
     * divided by 1000, so they are in seconds, and both being 0 means the range is not loaded yet.
     */
    private var timeStart = 0
    private var timeEnd =0

    /**
     * True only while attached; async callbacks check it before showing toasts.
     */
    private var isActive = false
    private var resetPsdDialog:ResetPsdDialog?=null
    override fun onAttachedToWindow() {
        isActive = true
        super.onAttachedToWindow()
    }

    /**
     * Closes both popups so neither stays open after the view has left its window.
     */
    override fun onDetachedFromWindow() {
        isActive = false
        super.onDetachedFromWindow()
        resetPsdDialog?.dismiss()
        popupWindow?.dismiss()
    }
    /**
     * Runs only when the network is reachable. The request runs on the io scheduler and its result
     * is delivered on the main thread. Only a successful response code stores the range, with a
     * null bound read as 0. Errors are only logged, and the only retry is checkoutCalendar calling
     * this again while both bounds are 0.
     */
    private fun getTimeRang(){
        if(Helper.isNetworkReachable(context)){
            LoginApi.server.timetable(Personal.uid).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if(isActive){
                            if(ApiUtils.success(it.response_code)){
                                timeStart = it.range_start?:0
                                timeEnd = it.range_end?:0
                            }else{
                                it.response_msg
                            }
                        }
                    },{
                        Log.d("CalendarTopView","error${it.printStackTrace()}")
                    })
        }
    }

    /**
     * Public so the host can refresh after Personal changes; the three labels are visible only for
     * IsExtUser and otherwise gone.
     */
    fun updatePersonal(){
        findViewById<TextView>(R.id.tv_school)?.apply {
            visibility = if (Personal.IsExtUser) View.VISIBLE else View.GONE
            text = Personal.school_name
        }
        findViewById<TextView>(R.id.tv_grade)?.apply {
            visibility = if (Personal.IsExtUser) View.VISIBLE else View.GONE
            text = Personal.class_name
        }
        findViewById<TextView>(R.id.tv_username)?.apply {
            visibility = if (!Personal.IsExtUser) View.GONE else View.VISIBLE
            text = Personal.name
        }
    }
    /**
     * Builds the popup once on first use and reuses it afterwards; both branches anchor it below
     * the avatar. Logging out dismisses it, clears Personal, then finishes the host activity and
     * starts LoginActivity. The password entry closes it first and then opens the reset dialog.
     */
    private fun showPopupWindow(){
        if(popupWindow == null){
            View.inflate(context, R.layout.dialog_user_info, null).let { view ->
                view.findViewById<TextView>(R.id.tv_button).setOnClickListener {
                    try {
                        popupWindow?.dismiss()
                        Personal.reset()
                        (context as? Activity)?.finish()
                        (context as? Activity)?.startActivity(context.intentFor<LoginActivity>())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                view.findViewById<TextView>(R.id.tv_modify_psd).setOnClickListener {
                    try {
                        popupWindow?.dismiss()
                        showResetDialog()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The popup is focusable and accepts outside touches, so a tap outside it closes
                // it.
                popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true).apply {
                    isOutsideTouchable=true
                }
            }

            popupWindow?.showAsDropDown(findViewById<CircleImageView>(R.id.iv_avatar))
        }else{
            popupWindow?.showAsDropDown(findViewById<CircleImageView>(R.id.iv_avatar))
        }

    }
    /*
   * 密码设置的dialog
   * */
    fun showResetDialog() {
        // Closes any showing instance first, builds the dialog only once, and always puts it back
        // to WAITING before showing, so a LOADING state left from an earlier attempt is not shown
        // again.
        if (resetPsdDialog?.isShowing == true) {
            resetPsdDialog?.dismiss()
        }
        if (resetPsdDialog == null) {
            // The positive button does not close the dialog; confirmReset reads the fields and
            // closes it only after the request answers.
            ResetPsdDialog.Builder(context).apply {
                onPositive = {
                    confirmReset()
                }
                onNegative = {
                    it.dismiss()
                }
                hideSystemUI = true
            }.build().apply {
                state = ResetPsdDialog.ApplyResponseDialogState.WAITING
                resetPsdDialog = this
            }
        }
        resetPsdDialog?.state = ResetPsdDialog.ApplyResponseDialogState.WAITING
        resetPsdDialog!!.show()

    }

    /**
     * All three fields must be non-empty and the new password must equal the confirmation,
     * otherwise a toast is shown and the dialog stays open. Both passwords are prefixed with the
     * same fixed string and hashed with AppHelper.md5 before sending. A reply code of 10000 counts
     * as success. Both reply paths close the dialog, and the toast is shown only while isActive.
     */
    private fun confirmReset() {
        val newPsd = resetPsdDialog?.newPsd
        val oldPsd = resetPsdDialog?.oldPsd
        val confirmPsd = resetPsdDialog?.confirmPsd
        if (!newPsd.isNullOrEmpty() && !oldPsd.isNullOrEmpty() && !confirmPsd.isNullOrEmpty()) {
            if (newPsd == confirmPsd) {
                resetPsdDialog?.state = ResetPsdDialog.ApplyResponseDialogState.LOADING
                LoginApi.server.modifyPsd(Personal.uid,AppHelper.md5("dreampwd$oldPsd"), AppHelper.md5("dreampwd$newPsd"))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = {
                            resetPsdDialog?.state = ResetPsdDialog.ApplyResponseDialogState.LOADING
                            resetPsdDialog?.dismiss()
                            if (isActive) {
                                ToastUtil.showToast(context, "修改失败,网络异常")
                                Log.e(CalendarTopView::class.toString(), "error${it.printStackTrace()}")
                            }
                        }, onNext = {
                            resetPsdDialog?.state = ResetPsdDialog.ApplyResponseDialogState.LOADING
                            resetPsdDialog?.dismiss()
                            if (isActive) {
                                if (it.code == 10000) {
                                    ToastUtil.showToast(context, "修改成功")
                                } else {
                                    ToastUtil.showToast(context, "修改失败，请确认密码是否填写正确")
                                }
                            }

                        })
            } else {
                ToastUtil.showToast(getContext(),"前后密码输入不一致,请核对后在试")
            }
        }else{
            ToastUtil.showToast(getContext(),"密码不能为空")
        }
    }
    private fun initWeekTitle(){
        mSelectedCalendar = CalendarDate(mCalendar[Calendar.YEAR], mCalendar[Calendar.MONTH], mCalendar[Calendar.DATE])
        findViewById<TextView>(R.id.tv_week_title_mon).typeface = Typeface.create(mTypeFace, 0)
        findViewById<TextView>(R.id.tv_week_title_tue).typeface = Typeface.create(mTypeFace, 0)
        findViewById<TextView>(R.id.tv_week_title_wed).typeface = Typeface.create(mTypeFace, 0)
        findViewById<TextView>(R.id.tv_week_title_thu).typeface = Typeface.create(mTypeFace, 0)
        findViewById<TextView>(R.id.tv_week_title_fri).typeface = Typeface.create(mTypeFace, 0)
        findViewById<TextView>(R.id.tv_week_title_sat).typeface = Typeface.create(mTypeFace, 0)
        findViewById<TextView>(R.id.tv_week_title_sun).typeface = Typeface.create(mTypeFace, 0)
    }
    /**
     * The layout must be inflated before any findViewById. The month dialog and selection are set
     * up before initWeekDay, which draws the current week and, because mForceRefresh starts true,
     * starts the topic fetch.
     */
    init {
        View.inflate(context, R.layout.layout_calendar_top, this)
        findViewById<Button>(R.id.btn_prev).setOnclickAnimation(true)
        findViewById<Button>(R.id.btn_next).setOnclickAnimation(true)
        findViewById<TextView>(R.id.btn_month_calendar).setOnclickAnimation(true)
        findViewById<ImageView>(R.id.iv_month_schedule).setOnclickAnimation(true)
        findViewById<Button>(R.id.btn_today).setOnClickListener(this)
        findViewById<Button>(R.id.btn_prev).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<Button>(R.id.btn_courses).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_month_calendar).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_month_schedule).setOnClickListener(this)
        // Throws if the view was created with a null context.
        mCalendarDialog = CalendarDialog.Builder(context!!).build()
        mCalendarDialog?.listener = this
        mSelectedCalendar =
                CalendarDate(mCalendar[Calendar.YEAR], mCalendar[Calendar.MONTH], mCalendar[Calendar.DATE])
        // The range arrives later, so an arrow tap made before it lands still sees both bounds as
        // 0.
        getTimeRang()
        initWeekDay()
        updatePersonal()
        findViewById<TextView>(R.id.tv_grade).setOnClickListener {
            showPopupWindow()
        }
        findViewById<TextView>(R.id.tv_username).setOnClickListener {
            showPopupWindow()
        }
        findViewById<CircleImageView>(R.id.iv_avatar)?.setOnClickListener {
            showPopupWindow()
        }
        findViewById<TextView>(R.id.tv_schedule).setOnClickListener {
            onShowSchedule()
        }
    }

    /**
     * Opens the timetable page, whose URL is AppConf.timetableUrl followed by the uid. Nothing
     * starts unless the context is an Activity, and any exception is only printed.
     */
    private fun onShowSchedule() {
        val url = AppConf.timetableUrl + Personal.uid
        try {
            (context as? Activity)?.startActivity(context.intentFor<TestWebViewActivity>("url" to url,"title" to "课程表"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Defaults to the current week. The loop handles days in order, and on the first day whose
     * month is not cached, or while the force flag is set, it starts a fetch and stops. That
     * fetch's callback calls this again with the same weeks, so a week spanning two months can
     * take two rounds.
     */
    private fun initWeekDay(week :ArrayList<Calendar> = getCurrWeeks()) {
        weeks = week
        if (weeks.isNotEmpty()) {
            val days = findViewById<TextView>(R.id.tv_days)
            days.text = "本周直播课程（ ${week[0][Calendar.MONTH]+1}.${week[0][Calendar.DATE]} - ${week[week.size-1][Calendar.MONTH]+1}.${week[week.size-1][Calendar.DATE]} ）"
        }
        for (calendar in weeks) {
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH] + 1
            val topics: Array<ClassScheduleLessonTopic>? = mTopicCache[("$year-$month")]
            if (topics == null || mForceRefresh) {
                getTimetableTopics(year, month)
                break
            } else {
                // Zero-pads the month and day so the key matches a yyyy-MM-dd text; month 3 and
                // day 5 give "-03-05" after the year.
                var tempMonth = (calendar[Calendar.MONTH] + 1).toString()
                var tempDay = calendar[Calendar.DATE].toString()
                tempMonth = if (tempMonth.length == 1) "0$tempMonth" else tempMonth
                tempDay = if (tempDay.length == 1) "0$tempDay" else tempDay
                val date = "${calendar[Calendar.YEAR]}-$tempMonth-$tempDay"
                var hasTopic = false
                for (topic in topics) {
                    // A topic with dateStatus -1 never marks a day, even when its date matches.
                    if (topic.dateStatus != -1 && topic.date.contains(date)) {
                        hasTopic = true
                        break
                    }
                }
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 sends
                // Sunday to case 0 and tv_sun.
                when (calendar[Calendar.DAY_OF_WEEK] - 1) {
                    0 -> findViewById<CalendarDayView2>(R.id.tv_sun).setCalendar(calendar, mSelectedCalendar, hasTopic,this)
                    1 -> findViewById<CalendarDayView2>(R.id.tv_mon).setCalendar(calendar, mSelectedCalendar, hasTopic,this)
                    2 -> findViewById<CalendarDayView2>(R.id.tv_tue).setCalendar(calendar, mSelectedCalendar, hasTopic,this)
                    3 -> findViewById<CalendarDayView2>(R.id.tv_wed).setCalendar(calendar, mSelectedCalendar, hasTopic,this)
                    4 -> findViewById<CalendarDayView2>(R.id.tv_thu).setCalendar(calendar, mSelectedCalendar, hasTopic,this)
                    5 -> findViewById<CalendarDayView2>(R.id.tv_fri).setCalendar(calendar, mSelectedCalendar, hasTopic,this)
                    6 -> findViewById<CalendarDayView2>(R.id.tv_sat).setCalendar(calendar, mSelectedCalendar, hasTopic,this)
                }
            }
        }
    }

    /**
     * While the range is not loaded it only re-requests the range and moves without a bounds
     * check. Otherwise moving forward stops when timeEnd falls before the end of the current week,
     * and moving back stops when timeStart falls after its start. Moving builds the adjacent week
     * from mCalendar with a one-based month, selects the Monday cell, then makes mCalendar a copy
     * of that week's Monday and notifies the listener.
     */
    @Throws(ParseException::class)
    private fun checkoutCalendar(isNext:Boolean) {
        if(timeEnd==0&&timeStart==0){
            getTimeRang()
            Log.d("CalendarTopView","getTimeRang")
        }else{
            if(isNext){
                if(timeEnd < getWeekEndTime(mCalendar)/1000){
                    context.toast("没有课程了")
                    return
                }
            }else {
                if(timeStart > getWeekStartTime(mCalendar)/1000){
                    context.toast("没有课程了")
                    return
                }
            }
        }
        initWeekDay(getAdjacentWeeks(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH]+1,mCalendar[Calendar.DATE],isNext))
        // Shifts by a whole week; this value is kept only when the new week has no Monday, since
        // the next lines replace it otherwise.
        mCalendar.add(Calendar.DATE, if(isNext) 7 else -7)
        findViewById<CalendarDayView2>(R.id.tv_mon).select()
        // Cloned so later edits to mCalendar do not change the Calendar held in weeks.
        mCalendar = (weeks.firstOrNull { it[Calendar.DAY_OF_WEEK] == Calendar.MONDAY } ?: mCalendar).clone() as Calendar
        mSelectedCalendar = CalendarDate(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH],mCalendar[Calendar.DATE])
        listener?.onClickCalendarDay(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH] + 1,mCalendar[Calendar.DATE])
    }

    @SuppressLint("CheckResult")
    fun getTimetableTopics(year:Int,month:Int){
        if (Personal.isLogged) {
            val topics = mTopicCache[("$year-$month")]
            if (topics != null) {
                initWeekDay(weeks)
            } else {
                HomepageApis.server.getTimetableTopics(Personal.uid,year,month)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            mForceRefresh = false
                            mTopicCache.put("$year-$month", it)
                            initWeekDay(weeks)
                        }, {
                            it.printStackTrace()
                            if (isActive) {
                                ToastUtil.showToast(context, "获取课程失败,网络异常")
                            }
                        })
            }
        }
    }

    /**
     * Finds the clicked button by comparing v with each view looked up by id. The month button and
     * icon rebuild the dialog if needed, open it at mCalendar with a one-based month, then log a
     * statistics event with the page and event names.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<Button>(R.id.btn_today)) {
            mCalendarDialog?.backToday()
        } else if (v == findViewById<Button>(R.id.btn_prev)) {
            checkoutCalendar(false)
        } else if (v == findViewById<Button>(R.id.btn_next)) {
            checkoutCalendar(true)
        } else if (v == findViewById<Button>(R.id.btn_courses)) {
            IDManager.dispatch(context,"all_course")
        } else if (v == findViewById<ImageView>(R.id.iv_month_schedule) ||
            v == findViewById<TextView>(R.id.btn_month_calendar)
        ) {
            if (mCalendarDialog == null) {
                mCalendarDialog = CalendarDialog.Builder(context!!).build()
                mCalendarDialog?.listener = this
            }
            mCalendarDialog?.showCalendarDialog(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH] + 1,mCalendar[Calendar.DATE])
            val json = JSONObject().apply {
                put(Key.PAGE_NAME, Page.COURSE_SCHEDULE)
                put(Key.EVEBT_ID, "开启月日历")
                put(Key.EVEBT_LABEL, "开启月日历")
            }
            ClientStatisticsManager.onEvent(context, json)
        }
    }

    /**
     * Clears all seven cells first so only the clicked one stays marked. It adopts the given
     * Calendar object itself as mCalendar and updates mSelectedCalendar in place rather than
     * replacing it, then notifies with a one-based month.
     */
    override fun onClickCalendarDay(calendar: Calendar) {
        findViewById<CalendarDayView2>(R.id.tv_mon).reset()
        findViewById<CalendarDayView2>(R.id.tv_tue).reset()
        findViewById<CalendarDayView2>(R.id.tv_wed).reset()
        findViewById<CalendarDayView2>(R.id.tv_thu).reset()
        findViewById<CalendarDayView2>(R.id.tv_fri).reset()
        findViewById<CalendarDayView2>(R.id.tv_sat).reset()
        findViewById<CalendarDayView2>(R.id.tv_sun).reset()
        mCalendar = calendar
        mSelectedCalendar?.setCalendarDate(mCalendar[Calendar.YEAR], mCalendar[Calendar.MONTH], mCalendar[Calendar.DATE])
        listener?.onClickCalendarDay(mCalendar[Calendar.YEAR],mCalendar[Calendar.MONTH] + 1,mCalendar[Calendar.DATE])
    }

    /**
     * Here the month is one-based, as the comparison with MONTH + 1 shows. Picking the same date
     * does nothing. Any other date rebuilds mCalendar and the selection, draws the week that holds
     * it, and notifies the listener.
     */
    override fun onCalendarDateSelected(year: Int, month: Int, day: Int) {
        if (mCalendar[Calendar.YEAR] != year || mCalendar[Calendar.MONTH] + 1 != month|| mCalendar[Calendar.DATE] != day) {
            mCalendar = string2Calendar(year,month,day)
            mSelectedCalendar = CalendarDate(mCalendar[Calendar.YEAR], mCalendar[Calendar.MONTH], mCalendar[Calendar.DATE])
            initWeekDay(getTargetWeeks(year,month,day))
            listener?.onClickCalendarDay(year,month,day)
        }
    }
    private fun getCourseStatus(list: ArrayList<CourseStatus>, year: Int, month: Int): ArrayList<ClassScheduleLessonTopic> {
        var result = arrayListOf<ClassScheduleLessonTopic>()
        for(item in list){
            if(item.year==year&&item.month==month){
                result = item.status
            }
        }
        return result
    }
    /**
     * Optional host callback; every month it receives is one-based.
     */
    var listener :CalendarTopListener?=null
    interface CalendarTopListener {
        fun onClickCalendarDay(year: Int, month: Int, day: Int)
    }
}
