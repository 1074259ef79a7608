/*
 * Drives the course center screen: a banner view, a screening view that loads course labels, and a
 * course grid, all looked up by id in the inflated layout. The last course type and label picked
 * through the listener callback are kept in two fields. That pair is reused whenever the grid
 * reloads: on first view creation, on start, and on reconnect while logged in. Every call goes
 * through requireView(), so it must run while the view exists.
 */
package com.dralatro.live.education.module.course.center.controller

import android.net.NetworkInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.appbar.AppBarLayout
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.fragment.BaseFragment
import com.dralatro.live.education.module.course.center.ui.BannerView
import com.dralatro.live.education.module.course.center.ui.GridCourseView
import com.dralatro.live.education.module.course.center.ui.ScreeningCourseView
import com.dralatro.live.education.util.RefreshUtil

import kotlin.jvm.JvmStatic

/**
 * 课程中心
 */
class CourseCenterFragment : BaseFragment(), ScreeningCourseView.ScreeningCourseListener {

    /**
     * Last course type chosen; starts at 0.
     */
    private var mTypeCourse: Int = 0
    /**
     * Last label chosen; starts at 0.
     */
    private var mTypeLabel: Int = 0

    companion object {
        @JvmStatic
        fun newInstance() = CourseCenterFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_course_center2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fresh fragment sends 0 and 0 here; only this call and onStart's refresh pass true.
        requireView().findViewById<GridCourseView>(R.id.view_course)
            ?.updateCourseLabelType(
                mTypeCourse,
                mTypeLabel,
                true
            )

        // Passing this as listener routes label taps back into onClickCourseLabel.
        requireView().findViewById<ScreeningCourseView>(R.id.view_screening_course)?.requestCourseLabels(this)
    }

    override fun onClickCourseLabel(courseType: Int, label: Int) {
        // Stored first so later reloads from onStart or reconnect keep this choice.
        mTypeCourse = courseType
        mTypeLabel = label

        requireView().findViewById<GridCourseView>(R.id.view_course)?.updateCourseLabelType(courseType, label)

        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)?.setExpanded(true)
    }

    override fun onConnectivityChanged(info: NetworkInfo) {
        super.onConnectivityChanged(info)
        // Reloads only when connected and a user is logged in.
        if (info.isConnected && Personal.isLogged) {
            requireView().findViewById<GridCourseView>(R.id.view_course)?.updateCourseLabelType(mTypeCourse, mTypeLabel)
            requireView().findViewById<ScreeningCourseView>(R.id.view_screening_course)?.requestCourseLabels(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // The lambda reads the fields when it runs, so it uses the pair stored at that moment.
        RefreshUtil.refreshCourseCenter {
            requireView().findViewById<GridCourseView>(R.id.view_course)
                ?.updateCourseLabelType(mTypeCourse, mTypeLabel, true)
        }
    }


    override fun onStudentChanged(ucid: Int) {
        super.onStudentChanged(ucid)
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)?.setExpanded(true)
        // The new student's grid gets type 0 and label 0, then labels are requested again.
        requireView().findViewById<GridCourseView>(R.id.view_course)?.updateCourseLabelType(0, 0)
        requireView().findViewById<ScreeningCourseView>(R.id.view_screening_course)?.requestCourseLabels(this)
    }


    fun requestBanners(type: Int) {
        requireView().findViewById<BannerView>(R.id.view_banner)?.requestBanners(type)
    }

    /**
     * Grade and subject are not stored, so later reloads send only course type and label.
     */
    fun updateGradeSubject(grade: Int, subject: Int) {
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)?.setExpanded(true)
        requireView().findViewById<GridCourseView>(R.id.view_course)?.updateGradeSubject(grade, subject)
    }
}
