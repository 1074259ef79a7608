/*
 * Loads a course's lesson outline from the server and shows it in a pull-to-refresh list, then
 * routes taps on each lesson's actions to other screens through IDManager. newInstance stores the
 * course id and order flag as arguments, and onCreate copies them into fields. onViewCreated wires
 * the adapter, the loading view and the refresh header, then starts the first request. Every load
 * goes through requestCourseOutline, which fetches on an IO thread, updates the views on the main
 * thread, and is disposed at ON_DESTROY. The stored order flag is shared by the first load,
 * pull-to-refresh, retry and the RefreshUtil callback set in onStart.
 */
package com.dralatro.live.education.module.course.introduction.controller.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralatro.live.education.IDManager
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.fragment.BaseFragment
import com.dralatro.live.education.module.course.introduction.adapter.CourseOutlineAdapter
import com.dralatro.live.education.module.course.introduction.api.CourseApi
import com.dralatro.live.education.module.course.introduction.data.OutlineBean
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.util.AppHelper
import com.dralatro.live.education.util.RefreshUtil
import com.dralatro.live.education.widget.PrettyLoadingView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_course_outline.*

class CourseOutlineFragment : BaseFragment(),
    PrettyLoadingView.LoadingListener, CourseOutlineAdapter.OnSelectServiceListener {

    // Null until onViewCreated, so the result callbacks reach it through safe calls.
    private var mAdapter: CourseOutlineAdapter? = null
    // Sent with every request and overwritten by each call, so later refreshes reuse the last
    // value passed in.
    private var mOrder: Boolean = false

    var courseId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing id becomes an empty string, which is still sent as is.
            courseId = it.getString(ARG_COURSE_ID) ?: ""
            mOrder = it.getBoolean(ARG_IS_ORDER)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_outline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs the fragment to be attached, since a null context throws here.
        mAdapter = CourseOutlineAdapter(context!!)
        mAdapter?.listener = this

        view_loading.listener = this

        rcv_courses.layoutManager = LinearLayoutManager(context)
        rcv_courses.adapter = mAdapter

        // Only pull-to-refresh is enabled; the outline is loaded in one request, not paged.
        view_refresh.setEnableLoadmore(false)
        view_refresh.run {
            val header = ClassicsHeader(context)
            header.setEnableLastTime(false)
            setRefreshHeader(header)
            setOnRefreshListener(object : OnRefreshListener{
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Calls with no argument, so the current mOrder is kept.
                    requestCourseOutline()
                }
            })
        }
        requestCourseOutline()
    }

    // The returned Disposable is dropped on purpose; autoDispose ends the subscription instead.
    @SuppressLint("CheckResult")
    fun requestCourseOutline(isOrder: Boolean = mOrder) {
        mOrder = isOrder
        CourseApi.server.requestCourseOutline(Personal.uid, courseId, mOrder)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The full loading view is shown only when the user is not pull-refreshing, so two
                // progress indicators never appear at once; the null check covers a view that is
                // already gone.
                if (view_refresh != null && !view_refresh.isRefreshing) {
                    view_loading?.loading()
                }
            }
            .autoDispose(this as LifecycleOwner, Lifecycle.Event.ON_DESTROY)
            .subscribe({
                view_refresh?.finishRefresh()
                view_loading?.success()
                // Replaces the list contents with the outline from the response.
                mAdapter?.update(it.outline)
            }, {
                // On failure the error view appears only when the load was not a pull-to-refresh.
                if (view_refresh != null) {
                    // A missing-link response is not shown as a load error
                    if (!view_refresh.isRefreshing && ApiUtils.responseMsg(it) != "链接不存在") {
                        view_loading?.error()
                    }
                    // Runs for every failure while the view exists, so the refresh header never
                    // stays spinning.
                    view_refresh.finishRefresh()
                }
                it.printStackTrace()
            })
    }

    override fun loadRetry() {
        // Retry from the error view reloads with the stored order.
        requestCourseOutline()
    }

    override fun onSelectLive(lesson: OutlineBean) {
        try {
            // Assumes the host context is an Activity; any exception is printed rather than
            // rethrown.
            AppHelper.goToLiveScene(context as Activity, courseId, lesson.lesson_id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSelectReplay(lesson: OutlineBean) {
        IDManager.dispatch(context, "replay", bundleOf(
            "lessonId" to lesson.lesson_id,
            "courseId" to courseId
        ))
    }

    // Same route as replay, plus a preview flag of 1.
    override fun onSelectPreview(lesson: OutlineBean) {
        IDManager.dispatch(context, "replay", bundleOf(
            "lessonId" to lesson.lesson_id,
            "courseId" to courseId,
            "preview" to 1
        ))
    }

    override fun onSelectReport(lesson: OutlineBean) {
        IDManager.dispatch(context, "study_report", bundleOf(
            "lessonId" to lesson.lesson_id
        ))
    }

    override fun onSelectHomeWork(lesson: OutlineBean) {
        IDManager.dispatch(context, "homework", bundleOf(
            "lessonId" to lesson.lesson_id
        ))
    }

    override fun onSelectHandOut(lesson: OutlineBean) {
        // Dispatches once for each service of type hand_out, so several matching services open
        // several handout screens.
        lesson.lesson_services.forEach {
            if (it.type == "hand_out") {
                IDManager.dispatch(context, "handout", bundleOf(
                    "lessonId" to lesson.lesson_id,
                    "link" to it.link
                ).apply {
                    // Passes the service's list of links next to its single link.
                    putStringArrayList("links", it.links)
                })
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Lets other code ask this fragment to reload the outline with the current order.
        RefreshUtil.onRefreshOutline {
            requestCourseOutline()
        }
    }

    companion object {
        const val ARG_NEED_REFRESH = "refresh"
        const val ARG_COURSE_ID = "courseId"
        const val ARG_IS_ORDER = "isOrder"
        @JvmStatic
        fun newInstance(courseId: String, isOrder: Boolean): CourseOutlineFragment {
            return CourseOutlineFragment().apply {
                arguments = bundleOf(
                    ARG_COURSE_ID to courseId,
                    ARG_IS_ORDER to isOrder
                )
            }
        }

    }
}
