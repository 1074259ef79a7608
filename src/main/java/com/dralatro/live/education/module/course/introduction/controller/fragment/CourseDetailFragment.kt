/*
 * Shows one course's detail page. The course id comes from the fragment arguments, and the detail
 * is fetched when the view is created. The result fills three text lists, a video player and a
 * column of images. The loading widget and the content area always switch visibility together, and
 * the widget's retry callback runs the same request again. The request is disposed when the view
 * lifecycle is destroyed, and hiding the fragment pauses any video that was started.
 */
package com.dralatro.live.education.module.course.introduction.controller.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import com.dralatro.live.education.R
import com.dralatro.live.education.activity.CourseDetailActivity
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.fragment.BaseFragment
import com.dralatro.live.education.module.course.introduction.adapter.CourseIntroAdapter
import com.dralatro.live.education.module.course.introduction.api.CourseApi
import com.dralatro.live.education.module.course.introduction.data.CourseDetailSubBean
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.widget.PrettyLoadingView
import com.dralatro.live.education.widget.ResizableImageView
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_course_detail.*
import kotlinx.android.synthetic.main.fragment_course_detail.view.*

import java.util.ArrayList

/**
 * Bundle key that newInstance writes and onCreate reads, so both sides must use this same
 * constant.
 */
private const val ARG_COURSE_ID = "courseId"

/**
 * 课程详情
 */
class CourseDetailFragment : BaseFragment(), PrettyLoadingView.LoadingListener {

    /**
     * Stays empty when there are no arguments or no value under the key; the request is still sent
     * with the empty id.
     */
    var courseId: String = ""

    /**
     * The three adapters are created in onViewCreated and are null before that, which is why
     * setDetail reaches them through safe calls.
     */
    private var mIntroAdapter: CourseIntroAdapter? = null
    private var mDestAdapter: CourseIntroAdapter? = null
    private var mAdaptAdapter: CourseIntroAdapter? = null
    /**
     * Kept so the player is added only once and can be paused in onHidden.
     */
    private var mVideoFragment: VideoFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            courseId = it.getString(ARG_COURSE_ID) ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIntroAdapter = CourseIntroAdapter(context)
        mDestAdapter = CourseIntroAdapter(context)
        mAdaptAdapter = CourseIntroAdapter(context)
        // Each RecyclerView gets its own LinearLayoutManager, because one manager instance cannot
        // be attached to two lists.
        view.rcv_adapt_user.layoutManager = LinearLayoutManager(context)
        view.rcv_course_intro.layoutManager = LinearLayoutManager(context)
        view.rcv_teach_dest.layoutManager = LinearLayoutManager(context)
        view.rcv_course_intro.adapter = mIntroAdapter
        view.rcv_teach_dest.adapter = mDestAdapter
        view.rcv_adapt_user.adapter = mAdaptAdapter
        // Registers this fragment so that a retry on the loading widget calls loadRetry.
        view.findViewById<PrettyLoadingView>(R.id.view_loading)
                .listener = this
        // Runs every time the view is created, so returning from the back stack fetches the detail
        // again.
        requestCourseDetail()
    }

    @SuppressLint("CheckResult")
    private fun requestCourseDetail() {
        CourseApi.server.requestCourseDetail(courseId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Puts the page into the loading state before any response arrives; each
                    // result branch below sets both views again.
                    view_loading.loading()
                    view_content.visibility = View.GONE
                }
                .autoDispose(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribe({
                    // A response code that is not a success is handled like a network failure:
                    // content stays hidden and the widget shows its error state.
                    if (ApiUtils.success(it.F_responseNo)) {
                        // The lists are filled before the content is made visible.
                        setDetail(it.course_detail)
                        view_loading.success()
                        view_content.visibility = View.VISIBLE
                    } else {
                        view_loading.error()
                        view_content.visibility = View.GONE
                    }
                }, {
                    view_loading.error()
                    view_content.visibility = View.GONE
                    it.printStackTrace()
                })
    }

    private fun setDetail(bean: CourseDetailSubBean) {
        //简介：课程的详细介绍
        //亮点：亮点图片
        //教学方向：该节课程的教学目标
        //适应人群：参加本节课的学生目标
        bean.feature.forEach {
            // Only video features with content show the player; the VideoFragment is created and
            // added once, then reused.
            if (it.type == "video" && it.content.isNotEmpty()) {
                fl_video.visibility = View.VISIBLE
                fl_video_root.visibility = View.VISIBLE
                if (mVideoFragment == null) {
                    mVideoFragment = VideoFragment.newInstance(it.content, false, true)
                    (context as CourseDetailActivity).supportFragmentManager
                            .beginTransaction()
                            .add(cn.dorvemex.live.education.air.R.id.fl_video, mVideoFragment!!)
                            .commit()
                }
            }
            // Image features with empty content are skipped, and each remaining one adds one
            // full-width image in feature order.
            if (it.type == "image") {
                if (it.content.isNotEmpty()) {
                    ll_teach_character.visibility = View.VISIBLE
                    val imageView = ResizableImageView(requireContext())
                    imageView.layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Picasso loads the image in the background, so the view is added at once and
                    // filled in later.
                    Picasso.with(context).load(it.content).into(imageView)
                    ll_teach_character.addView(imageView)
                }
            }
        }

        val adapts = ArrayList<String>()
        // For example, "a&b" gives two rows, while an empty string gives one empty row.
        bean.applied_student.split("&").forEach {
            adapts.add(it)
        }

        mAdaptAdapter?.also {
            // Applied students use the same row type as the intro list.
            it.update(adapts, CourseIntroAdapter.TYPE_COURSE_INTRO)
        }

        mIntroAdapter?.also {
            it.update(bean.course_intro, CourseIntroAdapter.TYPE_COURSE_INTRO)
        }
        mDestAdapter?.also {
            it.update(bean.course_target, CourseIntroAdapter.TYPE_TEACH_DEST)
        }
    }

    /**
     * Starts the same request again, and its doOnSubscribe step resets the page to the loading
     * state.
     */
    override fun loadRetry() {
        requestCourseDetail()
    }

    override fun onHidden() {
        super.onHidden()
        // Does nothing unless a video feature created the player.
        mVideoFragment?.pause()
    }

    override fun onVisible() {
        super.onVisible()
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment CourseDetailFragment.
         */
        @JvmStatic
        fun newInstance(courseId: String = "") =
            CourseDetailFragment().apply {
                // Keeps the id in arguments so that onCreate can read it back when the fragment is
                // recreated.
                arguments = Bundle().apply {
                    putString(ARG_COURSE_ID, courseId)
                }
            }
    }
}
