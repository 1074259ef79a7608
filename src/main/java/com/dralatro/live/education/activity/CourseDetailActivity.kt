/*
 * Hosts a course page built from a course info fragment and three lazily created panels (outline,
 * detail, teacher), each in its own container. The course id is read from the launching intent and
 * handed to the info, outline and detail fragments. The info fragment drives the screen by calling
 * onFragmentInteraction: loading, success and error actions toggle the overlays, and tab actions
 * create or show one panel while hiding the others. A new intent re-points the existing fragments
 * at the new id instead of rebuilding them. Statistics events are sent on tab switches and a
 * page-end event on destruction.
 */
package com.dralatro.live.education.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dralatro.live.education.R
import com.dralatro.live.education.extension.hideNullable
import com.dralatro.live.education.fragment.OnFragmentInteractionListener
import com.dralatro.live.education.module.course.introduction.controller.fragment.CourseDetailFragment
import com.dralatro.live.education.module.course.introduction.controller.fragment.CourseInfoFragment
import com.dralatro.live.education.module.course.introduction.controller.fragment.CourseOutlineFragment
import com.dralatro.live.education.module.course.introduction.controller.fragment.CourseTeacherFragment
import com.dralatro.live.education.module.pay.widget.CourseSignUpView
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.AddScoreEvent

import kotlinx.android.synthetic.main.activity_course_introduce.*

import org.jetbrains.anko.startActivity
import org.json.JSONObject

class CourseDetailActivity : BaseActivity(), OnFragmentInteractionListener {

    /**
     * Each panel stays null until its first tab action; after that the same instance is only shown
     * or hidden.
     */
    private var mInfoFragment: CourseInfoFragment? = null
    private var mOutlineFragment: CourseOutlineFragment? = null
    private var mDetailFragment: CourseDetailFragment? = null
    private var mTeacherFragment: CourseTeacherFragment? = null

    /**
     * Stays empty only if every intent source lacked an id, in which case getIntentExtras
     * redirects to MainActivity.
     */
    private var mCourseId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_course_introduce)

        tv_back.setOnClickListener { finish() }

        // Must run before the info fragment is created so that newInstance receives the parsed id.
        getIntentExtras(intent)

        mInfoFragment = CourseInfoFragment.newInstance(mCourseId)

        val transaction = supportFragmentManager.beginTransaction()
        // Removes any CourseInfoFragment the fragment manager restored on recreation, so only the
        // new instance occupies fl_right.
        supportFragmentManager
                .fragments
                .filterIsInstance(CourseInfoFragment::class.java)
                .forEach { transaction.remove(it) }
        mInfoFragment?.let {
            transaction.add(R.id.fl_right, it, it.TAG)
        }
        transaction.commit()

        // The no-argument reload keeps the current course.
        btn_retry.setOnClickListener { mInfoFragment?.requestCourseBaseInfo() }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // The activity instance is reused here, so the new id is pushed into the live fragments;
        // the teacher panel gets no id because its teacher comes from the action bundle.
        getIntentExtras(intent)

        mInfoFragment?.requestCourseBaseInfo(mCourseId)

        mOutlineFragment?.courseId = mCourseId

        mDetailFragment?.courseId = mCourseId
    }

    private fun getIntentExtras(intent: Intent?) {
        // Lookup order is the EXTRAS_COURSE_ID extra, then the "courseId" query parameter of the
        // data URI, then the "course" extra. For example, a URI carrying courseId=12 and no extras
        // yields "12".
        mCourseId = intent?.getStringExtra(EXTRAS_COURSE_ID) ?: ""
        if (mCourseId.isEmpty()) {
            mCourseId = intent?.data?.getQueryParameter("courseId") ?: ""
            if (mCourseId.isEmpty()){
                mCourseId = intent?.getStringExtra("course") ?: ""
                if (mCourseId.isEmpty()) {
                    startActivity<MainActivity>()
                    finish()
                }
            }
        }
    }

    /**
     * The tag argument is not used; only the action string selects the branch. The three state
     * actions leave at most one of ll_loading and ll_callback_error visible.
     */
    override fun onFragmentInteraction(tag: String, action: String, bundle: Bundle?) {
        when(action) {
            CourseInfoFragment.VIEW_COURSE_LOADING -> {
                ll_loading.visibility = View.VISIBLE
                ll_callback_error.visibility = View.GONE
            }
            CourseInfoFragment.VIEW_COURSE_SUCCESS -> {
                ll_loading.visibility = View.GONE
                ll_callback_error.visibility = View.GONE
            }
            CourseInfoFragment.VIEW_COURSE_ERROR -> {
                ll_loading.visibility = View.GONE
                ll_callback_error.visibility = View.VISIBLE
            }
            CourseInfoFragment.VIEW_COURSE_OUTLINE -> {
                // Set only when the outline panel already existed. A new panel receives isOrder
                // through newInstance, while an existing one reloads only on request.
                var update = false
                if (mOutlineFragment == null) {
                    mOutlineFragment = CourseOutlineFragment.newInstance(mCourseId, bundle?.getBoolean("isOrder") ?: false)

                    val transaction = supportFragmentManager.beginTransaction()
                    supportFragmentManager
                            .fragments
                            .filterIsInstance(CourseOutlineFragment::class.java)
                            .forEach { transaction.remove(it) }
                    mOutlineFragment?.let {
                        transaction.add(R.id.fl_outline, it, it.TAG)
                    }
                    transaction.commit()
                } else {
                    update = true
                }
                setStatisticsEvent(true, "课程大纲")
                // The `!!` holds because the branch above assigned mOutlineFragment if it was
                // null.
                supportFragmentManager
                        .beginTransaction()
                        .hideNullable(mDetailFragment)
                        .hideNullable(mTeacherFragment)
                        .show(mOutlineFragment!!)
                        .commit()
                // Example: a second outline action with isOrder=false and refresh=true calls
                // requestCourseOutline(false); with both false, the panel is only shown.
                if (update && bundle != null
                        && (bundle.getBoolean("isOrder") || bundle.getBoolean("refresh"))) {
                    mOutlineFragment?.requestCourseOutline(bundle.getBoolean("isOrder"))
                }
            }
            CourseInfoFragment.VIEW_COURSE_DETAIL -> {
                if (mDetailFragment == null) {
                    mDetailFragment = CourseDetailFragment.newInstance(mCourseId)

                    val transaction = supportFragmentManager.beginTransaction()

                    supportFragmentManager
                            .fragments
                            .filterIsInstance(CourseDetailFragment::class.java)
                            .forEach { transaction.remove(it) }

                    mDetailFragment?.let {
                        transaction.add(R.id.fl_detail, it, it.TAG)
                    }

                    transaction.commit()
                }
                // Same lazy creation as the outline panel, but no reload path exists for an
                // already created detail panel.
                setStatisticsEvent(true, "课程详情")
                supportFragmentManager
                        .beginTransaction()
                        .hideNullable(mOutlineFragment)
                        .hideNullable(mTeacherFragment)
                        .show(mDetailFragment!!)
                        .commit()
            }
            CourseInfoFragment.VIEW_COURSE_TEACHER -> {
                if (mTeacherFragment == null) {
                    mTeacherFragment = CourseTeacherFragment.newInstance()

                    val transaction = supportFragmentManager.beginTransaction()

                    supportFragmentManager
                            .fragments
                            .filterIsInstance(CourseTeacherFragment::class.java)
                            .forEach { transaction.remove(it) }

                    mTeacherFragment?.let {
                        transaction.add(R.id.fl_teacher, it, it.TAG)
                    }

                    transaction.commit()
                }
                supportFragmentManager
                        .beginTransaction()
                        .hideNullable(mOutlineFragment)
                        .hideNullable(mDetailFragment)
                        .show(mTeacherFragment!!)
                        .commit()

                // Sent directly rather than through setStatisticsEvent because the sub-page object
                // carries TEACHER_ID instead of COURSE_ID.
                ClientStatisticsManager.onPage(this,
                        JSONObject().apply {
                            put(Key.PAGE_NAME, Page.COURSE_DETAIL)
                            put(Key.PAGE_ID, mCourseId)
                            put(Key.PAGE_START, true)
                        },
                        JSONObject().apply {
                            put(Key.PAGE_NAME, "授课教师")
                            put(Key.TEACHER_ID, bundle?.getString("teacherId") ?: "")
                        })
                // Runs on every teacher action, including the first, and passes an empty string
                // when the bundle has no teacherId.
                mTeacherFragment?.updateTeacher(bundle?.getString("teacherId") ?: "")
            }
        }
    }

    /**
     * 刷新订单是否提交
     * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The admission notice appears only for the sign-up view's request and response pair,
        // while every result still goes to AddScoreEvent.
        if (requestCode == CourseSignUpView.REQUEST_CODE && resultCode == CourseSignUpView.RESPONSE_CODE) {
            mInfoFragment?.showAdmissionNotice()
        }
        AddScoreEvent.onActivityResult(this, requestCode, data)
    }

    companion object {
        /**
         * The same string as the URI query parameter checked second in getIntentExtras.
         */
        const val EXTRAS_COURSE_ID = "courseId"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports the page end with PAGE_START false and an empty sub-page object.
        setStatisticsEvent(false)
    }

    /**
     * The main-page object always carries the course id and the start flag. The sub-page object is
     * filled only for a non-empty name, so the default argument sends it empty.
     */
    private fun setStatisticsEvent(isPageStart: Boolean, subPageName: String = "") {
        ClientStatisticsManager.onPage(this,
                JSONObject().apply {
                    put(Key.PAGE_NAME, Page.COURSE_DETAIL)
                    put(Key.PAGE_ID, mCourseId)
                    put(Key.PAGE_START, isPageStart)
                },
                JSONObject().apply {
                    if (subPageName.isNotEmpty()) {
                        put(Key.PAGE_NAME, subPageName)
                        put(Key.COURSE_ID, mCourseId)
                    }
                })
    }
}
