/*
 * Shows the replay list with a loading view, fetches a course's replays through ReplayModel, and
 * passes results and row clicks on to an outer ReplayListListener. requestReplays stores the
 * course id, lesson id and listener, so later calls without arguments (retry, checkReplays,
 * reattach) repeat the last request. On success the adapter gets the list with the lesson id as
 * its selection. The matching replay is reported as if clicked, and the outdated flag is passed
 * on. Detaching disposes a request that is still running and marks it to be restarted on the next
 * attach.
 */
package com.dralatro.live.education.module.replay

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.dralatro.live.education.R
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.widget.LoadingView

import kotlinx.android.synthetic.main.layout_replay_list.view.*

import org.json.JSONObject

class ReplayListsView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
        ReplayListAdapter.ReplayListListener, LoadingView.LoadingListener {

    private var mListener: ReplayListListener? = null

    private val mAdapter: ReplayListAdapter by lazy {
        ReplayListAdapter(context!!, this)
    }

    private val mReplayModel: ReplayModel by lazy {
        ReplayModel(context!!)
    }

    private var mCourseOd = ""
    private var mLessonId = ""
    val list = ArrayList<Replay>()

    /**
     * Outdated flag from the last successful response. It stays -1 until a response arrives and is
     * sent along with every replay click.
     */
    private var mIsOutdate: Int = -1

    /**
     * Disposes the current request and returns whether it was still running before that.
     */
    private var mCancelRequest: (() -> Boolean)? = null
    private var mRequestOnAttach = false

    init {
        inflate(context, R.layout.layout_replay_list, this)
        view_loading.setWhiteTheme()
        view_loading.listener = this
        rcv_replay.layoutManager = LinearLayoutManager(context)
        rcv_replay.adapter = mAdapter
        rcv_replay.itemAnimator = DefaultItemAnimator()
    }

    @SuppressLint("CheckResult")
    fun requestReplays(courseId: String = mCourseOd, lessenId: String = mLessonId, listener: ReplayListListener? = mListener) {
        mListener = listener
        mCourseOd = courseId
        mLessonId = lessenId
        // Nothing is requested until both ids are non-empty.
        if (mLessonId.isNotEmpty() && mCourseOd.isNotEmpty()) {
            val d = mReplayModel.requestReplays(mCourseOd)
                    .doOnSubscribe {
                        view_loading.visibility = View.VISIBLE
                    }.subscribe({ bean ->
                     view_loading.success()
                        mIsOutdate = bean.is_outdated
                        mAdapter.notify(bean.replays, mLessonId)
                        // Each replay whose lesson_id equals the stored lesson id is reported to
                        // the listener, which selects the current lesson without a user click.
                        for(r in bean.replays){
                            if(r.lesson_id == mLessonId){
                                mListener?.onClickReplayItem(r,mIsOutdate)
                            }
                        }
                        mListener?.onUpdateOutDateState(bean.is_outdated)
                    },{
                     view_loading.error()
                        it.printStackTrace()
                    })
            mCancelRequest = { val active = !d.isDisposed; d.dispose(); active }
        }
    }
    fun checkReplays(){
        // Requests only while the list shows no rows, for example after an earlier failure left it
        // empty.
        if(mAdapter.itemCount==0){
            requestReplays()
        }
    }

    interface ReplayListListener {
        fun onClickReplayItem(replay: Replay, isOutdated: Int)
        fun onUpdateOutDateState(isOutdated: Int)
    }

    override fun loadRetry() {
        requestReplays()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mRequestOnAttach) {
            mRequestOnAttach = false
            requestReplays()
        }
    }

    override fun onDetachedFromWindow() {
        // If a request was still running, it is cancelled here and run again from
        // onAttachedToWindow. A finished request, or no request at all, leaves the flag false.
        mRequestOnAttach = mCancelRequest?.invoke() == true
        mCancelRequest = null
        super.onDetachedFromWindow()
    }

    /**
     * Handles a row click from the adapter. It forwards the replay with the last outdated flag,
     * then records a statistics event that carries the replay's lesson id.
     */
    override fun onClickReplayItem(replay: Replay) {
        mListener?.onClickReplayItem(replay,mIsOutdate)
        JSONObject().apply {
            put(Key.PAGE_NAME,Page.LIVE)
            put(Key.EVEBT_ID,"回放列表操作")
            put(Key.EVEBT_LABEL,"切换回放列表")
        }.let {
            ClientStatisticsManager.onEvent(context,it, JSONObject().apply {
                put(Key.LESSON_ID,replay.lesson_id)
            })
        }
    }

}
