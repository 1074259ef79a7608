/*
 * Shows the basic information for one course and reports its loading state to the hosting
 * activity. The course id comes from the fragment arguments, and onViewCreated wires the buttons
 * and starts the first request. Each request hides the content and reports "loading". On success
 * it fills the season, subject, teacher, schedule, service and price views, then sends an outline
 * event followed by "success". On any failure it hides the content and sends "error". RefreshUtil
 * callbacks registered in onStart, the sign-up view and student changes all trigger the same
 * request again using the stored courseId.
 */
package com.dralatro.live.education.module.course.introduction.controller.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle

import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.compatAppends
import com.dralatro.live.education.fragment.BaseFragment
import com.dralatro.live.education.fragment.OnFragmentInteractionListener
import com.dralatro.live.education.module.course.introduction.api.CourseApi
import com.dralatro.live.education.module.course.introduction.data.CourseBaseInfoBean
import com.dralatro.live.education.module.course.introduction.data.CourseInfoBean
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.pay.widget.CourseSignUpView
import com.dralatro.live.education.module.pay.widget.dialog.AdmissionNoticeDialog
import com.dralatro.live.education.util.CircleImageTransform
import com.dralatro.live.education.util.RefreshUtil
import com.dralatro.live.education.util.setOnclickAnimation
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Acts as the click listener for the outline and detail buttons and as the sign-up view's
 * callback, so both kinds of event come back into this fragment.
 */
class CourseInfoFragment : BaseFragment(), View.OnClickListener, CourseSignUpView.CourseSignUpListener {

    /**
     * These strings are passed as the second argument to onFragmentInteraction, and the host tells
     * events apart by them, so changing a value changes what the host receives.
     */
    companion object {
        val VIEW_COURSE_OUTLINE = "outline"
        val VIEW_COURSE_DETAIL = "detail"
        val VIEW_COURSE_TEACHER = "teacher"
        val VIEW_COURSE_LOADING = "loading"
        val VIEW_COURSE_ERROR = "error"
        val VIEW_COURSE_SUCCESS = "success"

        /**
         * The id is stored under the "courseId" key that onCreate reads back; the default gives an
         * empty id.
         */
        @JvmStatic
        fun newInstance(courseId: String = "") =
                CourseInfoFragment().apply {
                    arguments = Bundle().apply {
                        putString("courseId", courseId)
                    }
                }
    }

    /**
     * Assigned in onAttach and cleared in onDetach; every call goes through ?., so events raised
     * after detach are dropped.
     */
    private var listener: OnFragmentInteractionListener? = null

    /**
     * Overwritten by every requestCourseBaseInfo call, so later calls without an argument reload
     * the last requested course.
     */
    private var courseId = ""

    /**
     * Set from each successful response before setSignUp runs, because setSignUp hands it to the
     * sign-up view.
     */
    private var mCurrCourseInfo: CourseInfoBean? = null

    private var mSignUpDialog: AdmissionNoticeDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // If the key is missing or holds null, the id stays empty.
            courseId = getString("courseId") ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_info, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that doesn't implement the listener fails as soon as it attaches, so later code
        // can rely on the listener while attached.
        if (context is OnFragmentInteractionListener) listener = context
        else throw RuntimeException("$context must implement OnFragmentInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStart() {
        super.onStart()
        // These callbacks run again on every start; the last two call requireView, so they must
        // only fire while the fragment's view exists.
        RefreshUtil.signUpCourseChange { requestCourseBaseInfo() }
        RefreshUtil.onShowCourseExchange { requireView().findViewById<CourseSignUpView>(R.id.view_sign_up).showCreditExchangeDialog() }
        RefreshUtil.onShowCourseSignUp { requireView().findViewById<CourseSignUpView>(R.id.view_sign_up).checkOrder() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_course_outline).setOnclickAnimation(true)
        requireView().findViewById<Button>(R.id.btn_course_detail).setOnclickAnimation(true)
        // Both buttons route to onClick, which decides the event by comparing the clicked view.
        requireView().findViewById<Button>(R.id.btn_course_outline).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_course_detail).setOnClickListener(this)
        // Lets the sign-up view call refreshCourseSignUp on this fragment.
        requireView().findViewById<CourseSignUpView>(R.id.view_sign_up).listener = this
        mSignUpDialog = AdmissionNoticeDialog.Builder(requireContext()).build()
        // Runs after the view is inflated, because doOnSubscribe and the result handlers look up
        // views with requireView.
        requestCourseBaseInfo()
    }

    /**
     * Reloads the current course after the sign-up view reports a change.
     */
    override fun refreshCourseSignUp() =
            requestCourseBaseInfo()

    /**请求课程基本信息
     */
    @SuppressLint("CheckResult")
    fun requestCourseBaseInfo(course_id: String = courseId) {
        // The default argument is read at call time, so calls without an argument keep the current
        // courseId.
        courseId = course_id
        // The call runs on the io scheduler and its results arrive on the main thread, where the
        // views are changed.
        CourseApi.server.requestCourseBaseInfo(Personal.uid, courseId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Runs when subscribe is called, before any response, so stale content is
                    // hidden while the host shows loading.
                    requireView().findViewById<ConstraintLayout>(R.id.cl_sign_up).visibility = View.GONE
                    requireView().findViewById<NestedScrollView>(R.id.view_content).visibility = View.GONE
                    listener?.onFragmentInteraction(TAG, VIEW_COURSE_LOADING, null)
                }
                .autoDispose(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribe({
                    // Only a response code accepted by ApiUtils.success counts as data; any other
                    // code is handled like a network error.
                    if (ApiUtils.success(it.F_responseNo)) {
                        // Must come before setSignUp, which passes mCurrCourseInfo to the sign-up
                        // view.
                        mCurrCourseInfo = it.course_info
                        setCourse(it.course_info)
                        setTeacher(it.course_info)
                        setClass(it.course_info)
                        setSignUp(it)
                        requireView().findViewById<ConstraintLayout>(R.id.cl_sign_up).visibility = View.VISIBLE
                        requireView().findViewById<NestedScrollView>(R.id.view_content).visibility = View.VISIBLE
                        // States 0 and 1 send isOrder only, and state 2 also sets refresh. Any
                        // other state sends no outline event, so a response with state 3 only
                        // produces "success".
                        when (it.ordered_state) {
                            0, 1 -> {
                                listener?.onFragmentInteraction(TAG, VIEW_COURSE_OUTLINE, Bundle().apply {
                                    putBoolean("isOrder", it.is_ordered)
                                })
                            }
                            //此状态下大纲还需刷新
                            2 -> {
                                listener?.onFragmentInteraction(TAG, VIEW_COURSE_OUTLINE, Bundle().apply {
                                    putBoolean("isOrder", it.is_ordered)
                                    putBoolean("refresh", true)
                                })
                            }
                        }
                        // Sent after the outline event, so the host gets the outline data before
                        // it learns the load finished.
                        listener?.onFragmentInteraction(TAG, VIEW_COURSE_SUCCESS, null)
                    } else {
                        // A server-side failure code is treated like a network error: both
                        // containers are hidden and "error" is reported.
                        requireView().findViewById<ConstraintLayout>(R.id.cl_sign_up).visibility = View.GONE
                        requireView().findViewById<NestedScrollView>(R.id.view_content).visibility = View.GONE
                        listener?.onFragmentInteraction(TAG, VIEW_COURSE_ERROR, null)
                    }
                }, {
                    // Network or parsing errors take the same path, and the stack trace is printed
                    // as well.
                    requireView().findViewById<ConstraintLayout>(R.id.cl_sign_up).visibility = View.GONE
                    requireView().findViewById<NestedScrollView>(R.id.view_content).visibility = View.GONE
                    listener?.onFragmentInteraction(TAG, VIEW_COURSE_ERROR, null)
                    it.printStackTrace()
                })
    }

    /**
     * A student change reloads the same course for the new student.
     */
    override fun onStudentChanged(ucid: Int) {
        super.onStudentChanged(ucid)
        requestCourseBaseInfo()
    }

    @SuppressLint("SetTextI18n")
    private fun setCourse(bean: CourseInfoBean) {
        // The label is made visible first so that a GONE from an earlier course doesn't stick when
        // the new title matches.
        requireView().findViewById<TextView>(R.id.tv_season).visibility = View.VISIBLE
        // The first matching character wins, in this order; a title containing both 春 and 寒 shows
        // 春. A title with none of them hides the label.
        when {
            bean.course_title.contains("春") -> requireView().findViewById<TextView>(R.id.tv_season).text = "春"
            bean.course_title.contains("夏") -> requireView().findViewById<TextView>(R.id.tv_season).text = "夏"
            bean.course_title.contains("秋") -> requireView().findViewById<TextView>(R.id.tv_season).text = "秋"
            bean.course_title.contains("冬") -> requireView().findViewById<TextView>(R.id.tv_season).text = "冬"
            bean.course_title.contains("寒") -> requireView().findViewById<TextView>(R.id.tv_season).text = "寒"
            bean.course_title.contains("暑") -> requireView().findViewById<TextView>(R.id.tv_season).text = "暑"
            else -> requireView().findViewById<TextView>(R.id.tv_season).visibility = View.GONE
        }
        // subject is a 1-based index into R.array.courses: subject 1 reads element 0. A subject of
        // 0, or one larger than the array, throws.
        requireView().findViewById<TextView>(R.id.tv_subject).text = resources.getStringArray(R.array.courses)[bean.subject - 1]
        requireView().findViewById<TextView>(R.id.tv_lesson_num).text = "共 ${bean.lesson_num} 讲"
        // Title and kind are joined with no separator.
        requireView().findViewById<TextView>(R.id.tv_course_name).text = "${bean.course_title}${bean.course_kind}"
        requireView().findViewById<TextView>(R.id.tv_course_validity).text = "课程有效期至 ${bean.expire_date}"
    }

    private fun setTeacher(bean: CourseInfoBean) {
        // An empty foreign_teachers list selects the single-teacher layout. Both branches read
        // presenters[0], so presenters must not be empty.
        if (bean.foreign_teachers.isEmpty()) {
            //无外教：仅主讲
            requireView().findViewById<ConstraintLayout>(R.id.cl_teacher_info).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.cl_foreign_teacher_info).visibility = View.GONE
            //加载老师头像
            bean.presenters[0].run {
                // An empty avatar URL skips loading, and the image view keeps whatever it showed
                // before.
                if (avatar.isNotEmpty())
                    Picasso.with(requireView().findViewById<ImageView>(R.id.iv_avatar).context)
                            .load(avatar)
                            .placeholder(R.drawable.ic_default_avatar)
                            .error(R.drawable.ic_default_avatar)
                            .transform(CircleImageTransform)
                            .into(requireView().findViewById<ImageView>(R.id.iv_avatar))
            }
            //姓名+职位
            if (context != null) {
                requireView().findViewById<TextView>(R.id.tv_teacher_name).apply {
                    val info = SpannableStringBuilder().apply {
                        append("${bean.presenters[0].name} ")
                        // The colour and size spans cover only the appended label; the size is 12
                        // dp because the second argument marks it as dip.
                        compatAppends("主讲", ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.white_sff)), AbsoluteSizeSpan(12, true), flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    text = info
                }
            }
            //视频
            requireView().findViewById<Button>(R.id.btn_video).setOnclickAnimation(true)
            // Each rebind replaces the click listener, so the button always sends the id of the
            // current first presenter.
            requireView().findViewById<Button>(R.id.btn_video).setOnClickListener {
                listener?.onFragmentInteraction(TAG, VIEW_COURSE_TEACHER, Bundle().apply {
                    putString("teacherId", bean.presenters[0].id)
                })
            }
        } else {
            //有外教：主讲，外教
            requireView().findViewById<ConstraintLayout>(R.id.cl_teacher_info).visibility = View.GONE
            // Two-teacher layout: only the first presenter and the first foreign teacher are
            // shown.
            requireView().findViewById<LinearLayout>(R.id.cl_foreign_teacher_info).visibility = View.VISIBLE
            //加载老师头像
            bean.presenters[0].run {
                if (avatar.isNotEmpty())
                    Picasso.with(requireView().findViewById<ImageView>(R.id.iv_main_teacher_avatar).context)
                            .load(avatar)
                            .placeholder(R.drawable.ic_default_avatar)
                            .error(R.drawable.ic_default_avatar)
                            .transform(CircleImageTransform)
                            .into(requireView().findViewById<ImageView>(R.id.iv_main_teacher_avatar))
            }
            //姓名+职位
            if (context != null) {
                requireView().findViewById<TextView>(R.id.tv_main_teacher_name).apply {
                    val info = SpannableStringBuilder().apply {
                        append("${bean.presenters[0].name} ")
                        // The label is 10 dp in this layout, smaller than the 12 dp used in the
                        // single-teacher one.
                        compatAppends("主讲", ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.white_sff)), AbsoluteSizeSpan(10, true), flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    text = info
                }
            }
            //视频
            requireView().findViewById<Button>(R.id.btn_main_teacher_video).setOnclickAnimation(true)
            requireView().findViewById<Button>(R.id.btn_main_teacher_video).setOnClickListener {
                listener?.onFragmentInteraction(TAG, VIEW_COURSE_TEACHER, Bundle().apply {
                    putString("teacherId", bean.presenters[0].id)
                })
            }
            //加载老师头像
            bean.foreign_teachers[0].run {
                if (avatar.isNotEmpty())
                    Picasso.with(requireView().findViewById<ImageView>(R.id.iv_foreign_teacher_avatar).context)
                            .load(avatar)
                            .placeholder(R.drawable.ic_default_avatar)
                            .error(R.drawable.ic_default_avatar)
                            .transform(CircleImageTransform)
                            .into(requireView().findViewById<ImageView>(R.id.iv_foreign_teacher_avatar))
            }
            //姓名+职位
            if (context != null) {
                requireView().findViewById<TextView>(R.id.tv_foreign_teacher_name).apply {
                    val info = SpannableStringBuilder().apply {
                        append("${bean.foreign_teachers[0].name} ")
                        // The foreign-teacher label is 14 dp.
                        compatAppends("外教", ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.white_sff)), AbsoluteSizeSpan(14, true), flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    text = info
                }
            }
            //视频
            requireView().findViewById<Button>(R.id.btn_foreign_teacher_video).setOnclickAnimation(true)
            requireView().findViewById<Button>(R.id.btn_foreign_teacher_video).setOnClickListener {
                listener?.onFragmentInteraction(TAG, VIEW_COURSE_TEACHER, Bundle().apply {
                    putString("teacherId", bean.foreign_teachers[0].id)
                })
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setClass(bean: CourseInfoBean) {
        // Expects course_time as a date and a time separated by a space, as in "A B". Text without
        // a space makes times[1] throw, and any further parts are ignored.
        val times = bean.course_time.split(" ")
        requireView().findViewById<TextView>(R.id.tv_attend_class_date).text = times[0]
        requireView().findViewById<TextView>(R.id.tv_attend_class_time).text = times[1]
        bean.services.also { service ->
            val serviceBefore = service.before.foldRight("") { s, acc -> "$s $acc" }
            val serviceMiddle = service.middle.foldRight("") { s, acc -> "$s $acc" }
            val serviceAfter = service.after.foldRight("") { s, acc -> "$s $acc" }
            requireView().findViewById<TextView>(R.id.tv_service_before).apply {
                text = serviceBefore
                visibility = if (serviceBefore.isEmpty()) View.GONE else View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.tv_service_middle).apply {
                text = serviceMiddle
                visibility = if (serviceMiddle.isEmpty()) View.GONE else View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.tv_service_after).apply {
                text = serviceAfter
                visibility = if (serviceAfter.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setSignUp(bean: CourseBaseInfoBean) {
        //报名模块
        requireView().findViewById<CourseSignUpView>(R.id.view_sign_up)
                .setSignUpInfo(courseId, bean.ordered_state, mCurrCourseInfo)

        bean.course_info.course_price.run info@ {
            //现价，原价（价格 + 货币标识）（原价添加删除线）
            requireView().findViewById<TextView>(R.id.tv_curr_price).run {
                // A yuan sign in either full-width or half-width form goes before the number with
                // no space, e.g. "¥99". Any other tag follows after a space, e.g. "99 USD".
                val currPrice = if (price_tag.contains("￥") || price_tag.contains("¥"))
                    "$price_tag$price" else
                    "$price $price_tag"
                text = currPrice
            }
            requireView().findViewById<TextView>(R.id.tv_origin_price).run {
                // The original price uses the same placement rule but takes its own tag, so the
                // two prices can show different currencies.
                val currPrice = if (origin_price_tag.contains("￥") || origin_price_tag.contains("¥"))
                    "$origin_price_tag$origin_price" else
                    "$origin_price $origin_price_tag"
                text = currPrice
                // The strike-through flag is OR-ed into the existing paint flags. This draws the
                // original price crossed out.
                paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            //已报班人数
            requireView().findViewById<TextView>(R.id.tv_sign_up_num).text = "${bean.course_info.ordered_num} 已报班"
        }
    }

    /**
     * Only delegates to the sign-up view, so it must be called while the fragment's view exists.
     */
    fun showAdmissionNotice() {
        requireView().findViewById<CourseSignUpView>(R.id.view_sign_up).showAdmissionNotice()
    }

    /**
     * Each button is found again and compared to the clicked view by equality. These outline
     * events carry no bundle, unlike the ones sent after a request, which include isOrder.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<Button>(R.id.btn_course_detail) -> listener?.onFragmentInteraction(TAG, VIEW_COURSE_DETAIL, null)
            requireView().findViewById<Button>(R.id.btn_course_outline) ->
                listener?.onFragmentInteraction(TAG, VIEW_COURSE_OUTLINE, null)
        }
    }

}
