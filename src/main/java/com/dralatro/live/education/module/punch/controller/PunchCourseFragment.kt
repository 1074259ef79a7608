/*
 * Shows a refreshable list of punch courses for the current user and lets them sign up for one
 * with a credit amount. A course-list request fills the adapter and switches between the loading
 * view and the refresh layout, while a one-second ticker keeps redrawing the list. Sign-up flows
 * from an adapter tap into PunchSignDialog, whose confirmation sends the sign-up request; on
 * success SignUpSuccessDialog opens, and its completion reloads the list and notifies the host
 * activity. The host must implement OnFragmentInteractionListener, and onViewCreated runs init
 * before the first load so the adapter, dialogs and listeners exist.
 */
package com.dralatro.live.education.module.punch.controller

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.ApiException
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.fragment.OnFragmentInteractionListener
import com.dralatro.live.education.module.punch.adapter.PunchCourseAdapter
import com.dralatro.live.education.module.punch.api.PunchApi
import com.dralatro.live.education.module.punch.data.PunchCourse
import com.dralatro.live.education.module.punch.wedget.PunchSignDialog
import com.dralatro.live.education.module.punch.wedget.SignUpFailDialog
import com.dralatro.live.education.module.punch.wedget.SignUpSuccessDialog
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.widget.PrettyLoadingView
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_punch_course.*
import org.json.JSONObject

/**
 * Acts as listener for the adapter, both dialogs and the loading view's retry, so every user
 * action routes back into methods of this fragment.
 */
class PunchCourseFragment : Fragment(),
        PunchCourseAdapter.PinchCourseListener,
        SignUpSuccessDialog.SignUpListener,
        PunchSignDialog.PunchSIgnListener,
        PrettyLoadingView.LoadingListener{
    val TAG = this::class.java.simpleName
    /**
     * Action name sent to the host, with TAG as sender, after a completed sign-up or a retry.
     */
    val ACTION_UPDATE_STATISTICS = "ACTION_UPDATE_STATISTICS"
    private var mListener: OnFragmentInteractionListener? = null
    private var mAdapter: PunchCourseAdapter? = null
    private var mPunchSignDialog: PunchSignDialog? = null
    private var mSignUpSuccessDialog: SignUpSuccessDialog? = null

    /**
     * Handle for the countdown ticker only; network requests are released through autoDispose at
     * ON_DESTROY instead.
     */
    private var disposable: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface makes attaching fail at once with a
        // RuntimeException.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("${context!!} must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, callbacks that use mListener?. become no-ops instead of reaching a gone
        // activity.
        mListener = null
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_punch_course, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        getCourses()
    }

    private fun init() {
        view_loading.listener = this
        // The non-null assertion holds here because onViewCreated only runs while the fragment is
        // attached.
        mPunchSignDialog = PunchSignDialog.Builder(context!!)
                .build().apply {
                    listener = this@PunchCourseFragment
                }

        mAdapter = PunchCourseAdapter(context!!)
                .apply {
                    listener = this@PunchCourseFragment
                }
        recycler_punch_course.layoutManager = LinearLayoutManager(context)
        recycler_punch_course.adapter = mAdapter

        // Pull-to-refresh and load-more both run the same full reload; no page is requested, so
        // load-more refetches and replaces the whole list instead of appending.
        refresh_punch_course.setOnRefreshListener {
            getCourses()
        }

        refresh_punch_course.setOnLoadmoreListener {
            getCourses()
        }
        refresh_punch_course.setEnableLoadmore(true)
        refresh_punch_course.setRefreshHeader(ClassicsHeader(context).apply {
            setEnableLastTime(false)
        })


        mSignUpSuccessDialog = SignUpSuccessDialog.Builder(context!!)
                .build().apply {
                    listener = this@PunchCourseFragment
                }
        // Start the ticker only once the adapter exists, since each tick redraws it.
        countdown()
    }

    // Ticks every second so the adapter can redraw the countdowns
    private fun countdown() {
        // Dispose of any earlier ticker first so a repeated call never leaves two intervals
        // running.
        disposable?.disposeIfNot()
        // Emits at once and then every second; every tick rebinds all rows on the main thread.
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                            mAdapter?.notifyDataSetChanged()
                        }
                )
    }

    @SuppressLint("CheckResult")
    private fun getCourses(){
        PunchApi.server.getPunchCourseList(Personal.uid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The full-screen loading view is used only for a first load or a retry; while
                    // the pull header or load-more footer is active, that indicator shows progress
                    // and the list stays visible. The null check covers a view that is already
                    // gone.
                    if (refresh_punch_course != null && !refresh_punch_course.isRefreshing && !refresh_punch_course.isLoading) {
                        refresh_punch_course.visibility = View.GONE
                        view_loading.loading()
                    }
                }
                .concatData()
                .autoDispose(this, Lifecycle.Event.ON_DESTROY)
                .subscribe({list ->
                    if (refresh_punch_course != null && refresh_punch_course.isRefreshing) {
                        // Stop whichever indicator started this request so the refresh layout can
                        // accept the next gesture.
                        refresh_punch_course.finishRefresh()
                    }
                    if (refresh_punch_course != null && refresh_punch_course.isLoading) {
                        refresh_punch_course.finishLoadmore()
                    }
                    // An empty result shows the empty state and leaves the adapter's previous list
                    // untouched.
                    if (list.isEmpty()){
                        view_loading?.empty()
                    }else{
                        list.forEach {
                            // count_down is turned into an absolute deadline at the moment of
                            // receipt: count_down 120 received at 1,000,000 ms gives end_time
                            // 1,120,000.
                            it.end_time = it.count_down.toLong() * 1000 + System.currentTimeMillis()
                        }
                        mAdapter?.list = list
                        mAdapter?.notifyDataSetChanged()
                        // Undo the hiding done in doOnSubscribe.
                        refresh_punch_course?.visibility = View.VISIBLE
                        view_loading?.success()
                    }
                }, {
                    if (refresh_punch_course != null && refresh_punch_course.isRefreshing) {
                        refresh_punch_course.finishRefresh()
                    }
                    if (refresh_punch_course != null && refresh_punch_course.isLoading) {
                        refresh_punch_course.finishLoadmore()
                    }
                    // The error state offers retry, which comes back through loadRetry.
                    view_loading?.error()
                })
    }

    /**
     * Called by the success dialog; reloads so the signed-up course shows its new state and asks
     * the host to update statistics.
     */
    override fun onSignUpComplete() {
        getCourses()
        mListener?.onFragmentInteraction(TAG, ACTION_UPDATE_STATISTICS, null)
    }

    /**
     * The dialog gets the user id and course before it is shown, so its confirmation can report
     * them back through onPunchSign.
     */
    override fun onPunchSignUp(uid: String, bean: PunchCourse) {
        mPunchSignDialog?.setPunchSignInfo(uid, bean)
        mPunchSignDialog?.show()
    }

    @SuppressLint("CheckResult")
    override fun onPunchSign(uid: String, cid: String, credit: Int, time: String) {
        // The request takes the course id before the user id, the reverse of this method's
        // parameters.
        PunchApi.server.punchSignUp(cid, uid, credit)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .concatData()
                .autoDispose(this, Lifecycle.Event.ON_DESTROY)
                .subscribe({
                    // time is passed only for display in the success dialog.
                    mSignUpSuccessDialog?.showDialog(time, credit)
                    // The statistics event is recorded only after a successful sign-up, with
                    // credit and course id as extra data.
                    ClientStatisticsManager.onEvent(context, JSONObject().apply {
                        this.put(Key.PAGE_NAME, Page.PUNCH)
                        this.put(Key.EVEBT_ID, "报名打卡")
                        this.put(Key.EVEBT_LABEL, "报名打卡")
                    }, JSONObject().apply {
                        this.put(Key.PUNCH_CREDIT, credit)
                        this.put(Key.PUNCH_COURSE_ID, cid)
                    })
                }, { e->
                    if (e is ApiException) {
                        SignUpFailDialog.Builder(context!!, e.code, "操作失败，请稍后重试")
                                .build().show()
                    } else if (context != null) {
                        Toast.makeText(context, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show()
                    }
                    e.printStackTrace()
                })
    }

    /**
     * Retry from the loading view's error state reloads and also notifies the host.
     */
    override fun loadRetry() {
        getCourses()
        mListener?.onFragmentInteraction(TAG, ACTION_UPDATE_STATISTICS, null)
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle.
         */
        fun newInstance() = PunchCourseFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticker; without this the interval would keep calling the adapter after the
        // fragment is destroyed.
        disposable?.disposeIfNot()
        disposable = null
    }
}
