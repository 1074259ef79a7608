/*
 * Shows one teacher's profile: it loads the teacher record from the course API and fills the
 * avatar, name, subject, certificate, introduction, achievements and prizes, plus a button that
 * opens the teacher's video. The host passes an id through updateTeacher, and a request runs when
 * the fragment is visible, either then or later from onVisible. mTeacherId and mCurrTeacherId
 * together decide whether a reload is needed, and responses for an id that has since been replaced
 * are dropped. The loading view shows loading, success or error, and retries come back through
 * loadRetry.
 */
package com.dralatro.live.education.module.course.introduction.controller.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle

import com.dralatro.live.education.R
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.fragment.BaseFragment
import com.dralatro.live.education.module.course.introduction.api.CourseApi
import com.dralatro.live.education.module.course.introduction.controller.activity.VideoActivity
import com.dralatro.live.education.module.course.introduction.data.TeacherInfoBean
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.AppHelper
import com.dralatro.live.education.widget.LiveAlertDialog
import com.dralatro.live.education.widget.PrettyLoadingView
import com.dralatro.utils.ToastUtil
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * 老师介绍的页面。
 */
class CourseTeacherFragment : BaseFragment(), PrettyLoadingView.LoadingListener {

    companion object {
        const val ARG_TEACHER_ID = "teacherId"

        /**
         * Creates the fragment with no arguments; the teacher id is supplied afterwards through
         * updateTeacher.
         */
        @JvmStatic
        fun newInstance() = CourseTeacherFragment()
    }

    /**
     * Id to request next. Only updateTeacher sets it, so it stays empty until the host calls that.
     */
    private var mTeacherId = ""

    /**
     * Id whose data was last shown successfully. It is cleared when a request starts and set on a
     * successful response, so a failed load can always be retried.
     */
    private var mCurrTeacherId = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_teacher,
            container,
            false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The loading view reports the user's retry from its error state back to this fragment
        // through loadRetry.
        view.findViewById<PrettyLoadingView>(R.id.view_loading)
            .listener = this
    }

    override fun onVisible() {
        super.onVisible()

        // This runs every time the page becomes visible; the guard in requestTeacherInfo stops a
        // reload when the same teacher is already on screen.
        requestTeacherInfo()
    }

    /**
     * 更新老师信息。
     *
     * @param id 老师ID
     */
    fun updateTeacher(id: String) {
        mTeacherId = id

        // While the page is hidden, only the id is stored; the request waits until onVisible.
        if (isVisible) {
            requestTeacherInfo()
        }
    }

    /**
     * 请求老师信息。
     */
    @SuppressLint("CheckResult")
    private fun requestTeacherInfo() {
        // A request is skipped only when a non-empty id has already loaded successfully. For
        // example, with "A" shown, updateTeacher("A") does nothing, but updateTeacher("B") starts
        // a new request. An empty mTeacherId never matches, so it always issues a request.
        if (mCurrTeacherId.isNotEmpty() && mTeacherId.isNotEmpty() && mCurrTeacherId == mTeacherId) {
            return
        }

        // The id is captured here so the callbacks can tell whether the teacher changed while this
        // request was in flight.
        val teacherId = mTeacherId
        CourseApi.server
            .requestTeacherInfo(teacherId)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Clearing the shown id at the start means a failed or dropped request leaves no
                // stale match, so the next call loads again.
                mCurrTeacherId = ""
                requireView().findViewById<PrettyLoadingView>(R.id.view_loading)
                    .loading()
                requireView().findViewById<NestedScrollView>(R.id.view_content)
                    .visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cl_left)
                    .visibility = View.GONE
            }
            .autoDispose(this, Lifecycle.Event.ON_DESTROY)
            .subscribe({
                // Drops the response if another id was requested in the meantime, or if the view
                // is gone. For example, a late answer for "A" that arrives after a switch to "B"
                // is ignored.
                if (teacherId != mTeacherId || view == null) return@subscribe
                // The body arrived but carries a response code; only a code that ApiUtils accepts
                // counts as a successful load.
                if (ApiUtils.success(it.F_responseNo)) {
                    // Recorded before the views are filled; it equals teacherId here because of
                    // the check above.
                    mCurrTeacherId = mTeacherId
                    setTeacherBaseInfo(it.teacher_info)
                    setTeacherMoreInfo(it.teacher_info)

                    requireView().findViewById<PrettyLoadingView>(R.id.view_loading)
                        .success()
                    requireView().findViewById<NestedScrollView>(R.id.view_content)
                        .visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.cl_left)
                        .visibility = View.VISIBLE
                } else {
                    // A rejected response code is treated like a network failure: the error state
                    // with its retry is shown and the content stays hidden.
                    requireView().findViewById<PrettyLoadingView>(R.id.view_loading)
                        .error()
                    requireView().findViewById<NestedScrollView>(R.id.view_content)
                        .visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.cl_left)
                        .visibility = View.GONE
                }
            }, {
                // The same stale-response and destroyed-view check applies to errors, so an old
                // failure cannot hide the content of a newer teacher.
                if (teacherId != mTeacherId || view == null) return@subscribe
                requireView().findViewById<PrettyLoadingView>(R.id.view_loading)
                    .error()
                requireView().findViewById<NestedScrollView>(R.id.view_content)
                    .visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cl_left)
                    .visibility = View.GONE
                it.printStackTrace()
            })
    }

    /**
     * Called from the loading view's error state. The guard does not block it, because
     * mCurrTeacherId is cleared when a request starts.
     */
    override fun loadRetry() {
        requestTeacherInfo()
    }

    /**
     * 设置老师信息。
     *
     * @param bean 老师的信息
     */
    @SuppressLint("SetTextI18n")
    private fun setTeacherBaseInfo(bean: TeacherInfoBean) {
        // With no avatar URL, the default avatar is shown.
        if (bean.avatar_rect.isNotEmpty()) {
            // Shows the rectangular default avatar while the image loads and if loading fails.
            Picasso.with(context)
                .load(bean.avatar_rect)
                .placeholder(R.drawable.ic_default_avatar_rect)
                .error(R.drawable.ic_default_avatar_rect)
                .into(requireView().findViewById<ImageView>(R.id.iv_avatar))
        } else {
            Picasso.with(context)
                .load(R.drawable.ic_default_avatar_rect)
                .into(requireView().findViewById<ImageView>(R.id.iv_avatar))
        }

        requireView().findViewById<TextView>(R.id.tv_name)
            .text = bean.name
        requireView().findViewById<TextView>(R.id.tv_subject_age)
            .text = resources.getStringArray(R.array.courses)[bean.subject - 1] + "老师"

        // The certificate row appears only when a number exists, with the label on its own line
        // above the number.
        if (bean.certificate_no.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_number)
                .visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_number)
                .text = "证书编号：\n${bean.certificate_no}"
        } else {
            requireView().findViewById<TextView>(R.id.tv_number)
                .visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.tv_video).apply {
            // The video button appears only when a link exists, and its click passes that link
            // with the teacher's name and id.
            if (bean.video_link.isNotEmpty()) {
                visibility = View.VISIBLE
                setOnClickListener {
                    lookTeacherVideo(bean.video_link, bean.name, bean.id)
                }
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * 播放老师的视频，使用移动数据时先弹窗提醒。
     */
    private fun lookTeacherVideo(url: String, teacherName: String = "", teacherId: String = "") {
        // Leaves at once when the fragment is not attached, because the dialog, intent and
        // statistics call all need a context.
        if (context == null) return

        if (url.isNotEmpty()) {
            // On mobile data the user must confirm in a dialog first; the statistics event and the
            // player launch run only from the positive button.
            if (AppHelper.isUsingMobileData(context!!)) {
                LiveAlertDialog.Builder(context!!).apply {
                    message = context.getString(R.string.connectivity_mobile_reply)
                    positiveText = context.getString(R.string.network_remind_go_on)
                    onPositive = {
                        ClientStatisticsManager.onPage(context, JSONObject().apply {
                            // The first object marks the course detail page as started; the second
                            // names the video page and records which teacher and URL were played.
                            put(Key.PAGE_NAME, Page.COURSE_DETAIL)
                            put(Key.PAGE_START, true)
                        }, JSONObject().apply {
                            put(Key.PAGE_NAME, "精彩视频")
                            put(Key.TEACHER_NAME, teacherName)
                            put(Key.TEACHER_ID, teacherId)
                            put(Key.TEACHER_VIDEO_URL, url)
                        })
                        Intent(context, VideoActivity::class.java).apply {
                            // VideoActivity receives the URL under the "video_link" extra, the
                            // same key used by the direct path below.
                            putExtra("video_link", url)
                        }.also {
                            context.startActivity(it)
                        }
                    }
                    negativeText = context.getString(R.string.network_remind_cancel)
                }.show()
            } else {
                // Off mobile data, the same statistics event and launch happen at once, with no
                // dialog.
                ClientStatisticsManager.onPage(context, JSONObject().apply {
                    put(Key.PAGE_NAME, Page.COURSE_DETAIL)
                    put(Key.PAGE_START, true)
                }, JSONObject().apply {
                    put(Key.PAGE_NAME, "精彩视频")
                    put(Key.TEACHER_NAME, teacherName)
                    put(Key.TEACHER_ID, teacherId)
                    put(Key.TEACHER_VIDEO_URL, url)
                })
                Intent(context, VideoActivity::class.java).apply {
                    putExtra("video_link", url)
                }.also {
                    context?.startActivity(it)
                }
            }
        } else {
            // With an empty URL, a toast appears instead of the player.
            ToastUtil.showToast(context, "暂无精华视频，敬请期待")
        }
    }

    /**
     * 设置老师的更多信息。
     *
     * @param bean 老师的信息
     */
    @SuppressLint("SetTextI18n")
    private fun setTeacherMoreInfo(bean: TeacherInfoBean) {
        // Introduction and features are always set, even when empty.
        requireView().findViewById<TextView>(R.id.tv_introduce)
            .text = bean.introduction
        requireView().findViewById<TextView>(R.id.tv_char)
            .text = bean.feature

        // An empty achievement text hides both the section title and its body, so no empty heading
        // is left on the page.
        if (bean.achievement.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_achievement)
                .visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_achievement_title)
                .visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_achievement)
                .visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_achievement_title)
                .visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_achievement)
                .text = bean.achievement
        }

        // Prizes follow the same rule: both the title and the text are hidden when the value is
        // empty.
        if (bean.prizes.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_reward)
                .visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_reward_title)
                .visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_reward)
                .visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_reward_title)
                .visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_reward)
                .text = bean.prizes
        }
    }

}
