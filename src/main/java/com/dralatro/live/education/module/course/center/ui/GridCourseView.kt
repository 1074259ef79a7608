/*
 * Shows a three-column grid of courses fetched from CourseCenterApi, using the stored grade and
 * subject plus the current course type and label. Pull-to-refresh, the loading view's retry, and
 * the two public update methods all lead to requestCourseCenter. That method does nothing unless
 * Personal.isLogged is true. The refresh header, the PrettyLoadingView and the list's visibility
 * are switched together, so the list is hidden whenever the loading view shows loading, empty or
 * error.
 */
package com.dralatro.live.education.module.course.center.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.CourseCenterApi
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.GradeSubjectItem
import com.dralatro.live.education.module.course.center.adapter.CourseCenterAdapter
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.util.Preference
import com.dralatro.live.education.util.getGson
import com.dralatro.live.education.widget.PrettyLoadingView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GridCourseView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
    PrettyLoadingView.LoadingListener {

    /**
     * Built on first use; the context!! here and below throws if the view is created with a null
     * context.
     */
    private val mCourseCenterAdapter by lazy { CourseCenterAdapter(context!!) }

    /**
     * Only these preference holders are kept; their JSON values are read and parsed again on every
     * request.
     */
    private val grade = Preference.grade(context!!)
    private val subject = Preference.subject(context!!)

    /**
     * Both stay -1 until updateCourseLabelType is called, so an earlier refresh or retry sends -1
     * for type and label.
     */
    private var mTypeCourse = -1
    private var mTypeLabel = -1

    init {
        inflate(context, R.layout.layout_grid_course, this)
        val mRefreshLayout = findViewById<SmartRefreshLayout>(R.id.course_refresh_layout)
        mRefreshLayout.setOnRefreshListener {
            requestCourseCenter()
        }
        // Load-more is off because every response replaces the whole list.
        mRefreshLayout.setEnableLoadmore(false)
        mRefreshLayout.setRefreshHeader(ClassicsHeader(context).setEnableLastTime(false))
        val rcvCourseCenter = findViewById<RecyclerView>(R.id.rcv_course_center)
        rcvCourseCenter.layoutManager = GridLayoutManager(context, 3)
        rcvCourseCenter.adapter = mCourseCenterAdapter
        rcvCourseCenter.itemAnimator = DefaultItemAnimator()
        rcvCourseCenter.setHasFixedSize(true)

        val loadingView = findViewById<PrettyLoadingView>(R.id.view_loading)
        loadingView.listener = this
    }

    /**
     * Calling (2, 5) twice fetches again the second time only if the adapter is still empty, for
     * example after an empty or failed result; isForceUpdate skips this check.
     */
    fun updateCourseLabelType(courseType: Int, label: Int, isForceUpdate: Boolean = false) {
        if (mTypeCourse != courseType || mTypeLabel != label || isForceUpdate) {
            mTypeCourse = courseType
            mTypeLabel = label
            requestCourseCenter()
        } else if (mCourseCenterAdapter.itemCount == 0){
            requestCourseCenter()
        }
    }

    /**
     * The arguments are not used; requestCourseCenter reads grade and subject from Preference
     * itself.
     */
    fun updateGradeSubject(grade: Int, subject: Int) {
        requestCourseCenter()
    }

    override fun loadRetry() {
        requestCourseCenter()
    }

    @SuppressLint("CheckResult")
    private fun requestCourseCenter() {
        if (Personal.isLogged) {
            // If parsing gives null, id 0 is sent for that field.
            val mGrade = getGson().fromJson(grade.value, GradeSubjectItem::class.java)
            val mSubject = getGson().fromJson(subject.value, GradeSubjectItem::class.java)
            CourseCenterApi.getCourseTerms(mGrade?.id ?: 0
                , mSubject?.id ?: 0, mTypeCourse, mTypeLabel)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The full-screen loading state appears only on a first load that is not a
                    // pull-to-refresh; otherwise the old list stays visible while the header
                    // spins.
                    if (!findViewById<SmartRefreshLayout>(R.id.course_refresh_layout).isRefreshing
                        && mCourseCenterAdapter.data.isEmpty()) {
                        findViewById<PrettyLoadingView>(R.id.view_loading).loading()
                        findViewById<RecyclerView>(R.id.rcv_course_center).visibility = View.GONE
                    }
                }
                .subscribe({
                    // The refresh is marked successful whenever a response arrives, even if its
                    // response code reports failure.
                    if (findViewById<SmartRefreshLayout>(R.id.course_refresh_layout).isRefreshing) {
                        findViewById<SmartRefreshLayout>(R.id.course_refresh_layout).finishRefresh(true)
                    }
                    // There are three outcomes: a success code with courses shows the list, a
                    // success code with no courses shows the empty message, and any other code
                    // shows the error state.
                    if (ApiUtils.success(it.F_responseNo)
                        && it.course_list != null
                        && it.course_list.isNotEmpty()) {
                        findViewById<PrettyLoadingView>(R.id.view_loading).success()
                        findViewById<RecyclerView>(R.id.rcv_course_center).visibility = View.VISIBLE
                        // Checked before the data is replaced, so the layout animation plays only
                        // when the grid goes from empty to filled.
                        val wasEmpty = mCourseCenterAdapter.data.isEmpty()
                        mCourseCenterAdapter.data = it.course_list
                        mCourseCenterAdapter.notifyDataSetChanged()
                        if (wasEmpty) {
                            findViewById<RecyclerView>(R.id.rcv_course_center).startLayoutAnimation()
                        }
                        // The new list replaces the old one, so scrolling returns to the top.
                        findViewById<RecyclerView>(R.id.rcv_course_center).scrollToPosition(0)
                    } else if (ApiUtils.success(it.F_responseNo)) {
                        findViewById<PrettyLoadingView>(R.id.view_loading).empty("暂无课程")
                        findViewById<RecyclerView>(R.id.rcv_course_center).visibility = View.GONE
                    } else {
                        findViewById<PrettyLoadingView>(R.id.view_loading).error()
                        findViewById<RecyclerView>(R.id.rcv_course_center).visibility = View.GONE
                    }
                }, {
                    // A thrown error ends the refresh as failed and shows the error state, from
                    // which loadRetry can start a new request.
                    it.printStackTrace()
                    if (findViewById<SmartRefreshLayout>(R.id.course_refresh_layout).isRefreshing) {
                        findViewById<SmartRefreshLayout>(R.id.course_refresh_layout).finishRefresh(false)
                    }
                    findViewById<PrettyLoadingView>(R.id.view_loading).error()
                    findViewById<RecyclerView>(R.id.rcv_course_center).visibility = View.GONE
                })
        }
    }

}
