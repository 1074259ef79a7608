/*
 * Shows a three-column grid of either ongoing or past courses, chosen by the type stored in the
 * fragment arguments, and uses LoadSir to switch the list between loading, empty, error and
 * content pages. newInstance puts the type into the arguments, and onActivityCreated reads it back
 * after it sets up the grid, the LoadSir wrapper and the pull-to-refresh header. Past courses load
 * at once, while ongoing courses are loaded from onStart through RefreshUtil.refreshCourseList.
 * Each refresh picks the endpoint from the type and sends the current grade and subject filters.
 * Its result either fills the adapter or shows the empty or error page.
 */
package com.dralatro.live.education.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LongDef
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager

import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.dralatro.live.education.R
import com.dralatro.live.education.activity.BaseActivity
import com.dralatro.live.education.activity.CourseDetailActivity
import com.dralatro.live.education.adapter.CourseAdapter
import com.dralatro.live.education.apis.CourseCenterApi
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.CourseBean
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.util.AppHelper
import com.dralatro.live.education.util.EmptyCallback
import com.dralatro.live.education.util.ErrorCallback
import com.dralatro.live.education.util.LoadingCallback
import com.dralatro.live.education.util.RefreshUtil
import com.dralatro.live.education.util.applySchedulers
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tendcloud.tenddata.TCAgent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_source.view.*

import org.jetbrains.anko.AnkoLogger

import timber.log.Timber

class SourceFragment : Fragment(), CourseAdapter.OnItemClickListener, AnkoLogger {
    /**
     * Built on first use and needs a non-null context, so it must first be touched after the
     * fragment is attached.
     */
    private val adapter: CourseAdapter by lazy {
        CourseAdapter(context!!).setOnItemClickListener(this)
    }

    companion object {
        const val STUDYING = 0L
        const val STUDIED = 1L


        val TYPE = "sources_type"
        val API_COURSE_STUDYING = "/v1/live/liveAPI/course/learning"
        val API_COURSE_STUDIED = "/v1/live/liveAPI/course/outdated"

        /**
         * Restricts the newInstance argument, at lint time, to the two constants.
         */
        @LongDef(STUDYING, STUDIED)
        @Retention(AnnotationRetention.SOURCE)
        annotation class Type

        fun newInstance(@Type type: Long): SourceFragment {
            return SourceFragment().apply {
                arguments = Bundle().apply {
                    putLong(TYPE, type)
                }
            }
        }
    }

    /**
     * Toggled by gotoLive and reset in onResume, so a second tap before the fragment resumes is
     * swallowed.
     */
    private var isclick = false
    private var loadingDisposer: Disposable? = null
    /**
     * This is registered on each new view in onActivityCreated. Retrying from a callback
     * page reloads with the loading page.
     */
    lateinit var loadService: LoadService<*>

    var type = STUDYING      //0进行中课程，1往期课程

    private var isPaused = false

    private var mGrade = 0
    private var mSubject = 0

    fun updateGrade(grade: Int) {
        // Disposing the request still in flight keeps a response for the old filter from landing
        // after the new one.
        loadingDisposer?.dispose()
        mGrade = grade
        refresh(true)
    }

    fun updateSubject(subject: Int) {
        loadingDisposer?.dispose()
        mSubject = subject
        refresh(true)
    }

    private fun endRefresh(success: Boolean) {
        // The view is null once it is destroyed, so late responses return here without touching
        // the layout.
        val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.course_refresh_layout) ?: return
        // Only a pull-to-refresh leaves the layout refreshing, so loads started in code never
        // touch the header.
        if (refreshLayout.isRefreshing)
            refreshLayout.finishRefresh(success)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (Log.isLoggable(loggerTag, Log.DEBUG)) Log.d(loggerTag, "onCreateView")
        return inflater.inflate(R.layout.fragment_source, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Using view!! is valid here because onCreateView has already inflated the layout.
        view!!.source_recycler.layoutManager = GridLayoutManager(context, 3)
        view!!.source_recycler.adapter = adapter
        // Once the recycler is wrapped, loadService is set, and refresh cannot use it before this
        // point.
        loadService = LoadSir.getDefault().register(view!!.source_recycler) {
            refresh(true)
        }
        if (Log.isLoggable(loggerTag, Log.DEBUG)) Log.d(loggerTag, "onActivityCreated")

        // Until this line runs, type holds its STUDYING default.
        type = arguments!!.getLong(TYPE)

        view!!.course_refresh_layout.run {
            setEnableLoadmore(false)
            val classicsHeader = ClassicsHeader(context)
            classicsHeader.setEnableLastTime(false)
            setRefreshHeader(classicsHeader)
            setOnRefreshListener {
                refresh(false)
            }
        }

        // The value 1L is STUDIED, so only past courses load here, and ongoing courses wait for
        // onStart.
        if (type == 1L) {
            refresh()
        }
        RefreshUtil.courseNew = true

    }

    fun refresh(isShowLoading: Boolean = true) {
        // If refresh runs before onActivityCreated, the unset lateinit loadService throws, and the
        // catch below prints that error.
        try {
            RefreshUtil.courseNew = false
            val uid = Personal.uid.toInt()
            val requestStr = if (type == STUDYING) API_COURSE_STUDYING else API_COURSE_STUDIED
            // A pull-to-refresh over a filled list keeps the items visible, and the loading page
            // appears only when it is asked for or nothing is listed yet.
            if (isShowLoading || adapter.itemCount == 0)
                loadService.showCallback(LoadingCallback::class.java)

            loadingDisposer = CourseCenterApi.getOrderedCourses(requestStr, uid, mGrade, mSubject).compose(applySchedulers())
                .autoDispose(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribe({
                    endRefresh(true)
                    // A failed response is also shown as the empty page, with a message that
                    // depends on the type.
                    if (!it.success() || it.F_data!!.F_course_list.isEmpty()) {
                        EmptyCallback.setInfo(if (type == STUDYING) resources.getString(R.string.course_empty)
                        else resources.getString(R.string.outdate_empty))
                        loadService.showCallback(EmptyCallback::class.java)
                    } else {
                        loadService.showSuccess()
                        // animate only when the list is filled for the first time, not on pull-to-refresh
                        val play = !view!!.course_refresh_layout.isRefreshing && adapter.isDataEmpty()
                        adapter.update(it.F_data!!.F_course_list)
                        if(play) {
                            view!!.source_recycler.startLayoutAnimation()
                        }
                    }
                }, {
                    it.printStackTrace()
                    endRefresh(false)
                    // When items are already shown they stay on screen after an error, and the
                    // error page replaces only an empty list.
                    if (adapter.isDataEmpty())
                        loadService.showCallback(ErrorCallback::class.java)
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun gotoLive(lessonID: String, termModel: Int) {
        // On the first tap the flag goes from false to true and the live scene opens. A second tap
        // only resets the flag, so a third tap would open it again.
        if (isclick) {
            isclick = false
            return
        }
        isclick = true
        (activity as? BaseActivity)?.let {
            // The dialog that goToLiveScene returns is stored on the activity.
            it.mobileDataDialog = AppHelper.goToLiveScene(it, null, lessonID)
        }
    }

    override fun onStart() {
        super.onStart()
        if (type == STUDYING) {
            RefreshUtil.refreshCourseList {
                refresh()
            }
        }

    }

    override fun onResume() {
        // Start and end are reported under the class's simple name, and this call pairs with the
        // one in onPause.
        TCAgent.onPageStart(context, javaClass.simpleName)
        super.onResume()
        isclick = false
        isPaused = false
    }

    override fun onPause() {
        TCAgent.onPageEnd(context, javaClass.simpleName)
        super.onPause()
        isPaused = true
    }

    override fun onClick(view: View, courseBean: CourseBean) {
        // The course detail screen gets the tapped course's F_id as the "courseId" extra.
        this.startActivity(Intent(activity as Context, CourseDetailActivity::class.java)
                .putExtra("courseId", courseBean.F_id))
    }

    override fun onLive(lessonID: String, termModel: Int) {
        gotoLive(lessonID, termModel)
    }

    fun onCourseStateChanged(courseId: String, lessonId: String) {
        // Only a course that is currently listed triggers a reload.
        if (this.adapter.dataSource.any { it.F_id == courseId }) {
            // The delay is a random value from 0 up to, but not including, 10000 ms. For example,
            // a random value of 0.25 gives a delay of 2500 ms.
            val random = Math.random() * 10 * 1000
            Timber.d("random delay $random")
            Observable
                    .timer(random.toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribeBy {
                        Timber.d("start refresh cur day")
                        // The reload runs on the main thread without forcing the loading page, so
                        // it shows only if the list is empty.
                        refresh(false)
                    }
        }
    }
}
