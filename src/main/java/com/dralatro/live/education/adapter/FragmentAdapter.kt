/*
 * Supplies the three pages of a FragmentStatePagerAdapter and forwards course-centre calls to the
 * first page. getItem maps positions to lazily built fragments, and any position above 1 falls to
 * the find page. requestBanners and updateGradeSubject act only once the course centre fragment
 * has a view, and are dropped before that.
 */
package com.dralatro.live.education.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.dralatro.live.education.module.course.center.controller.CourseCenterFragment
import com.dralatro.live.education.module.course.schedule.controller.ClassScheduleFragment
import com.dralatro.live.education.module.find.controller.FindFragment

class FragmentAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * Built once on first use, so each page keeps its fragment instance.
     */
    private val mCourseCenterFrag: CourseCenterFragment by lazy {
        CourseCenterFragment.newInstance() //课程中心
    }

    private val mClassScheduleFrag: ClassScheduleFragment by lazy {
        ClassScheduleFragment.newInstance() //开课日程
    }

    private val mFindFrag: FindFragment by lazy {
        FindFragment.newInstance() //发现
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> mCourseCenterFrag
            1 -> mClassScheduleFrag
            else -> mFindFrag
        }
    }

    /**
     * Three pages: 0 course centre, 1 schedule, 2 find, as MainActivity's menu expects.
     */
    override fun getCount(): Int = 3

    fun requestBanners(type: Int) {
        // Reading mCourseCenterFrag here creates the fragment if no page has asked for it yet; the
        // call still waits for its view.
        if (mCourseCenterFrag.view != null) {
            mCourseCenterFrag.requestBanners(type)
        }
    }

    fun updateGradeSubject(grade: Int, subject: Int) {
        if (mCourseCenterFrag.view != null) {
            mCourseCenterFrag.updateGradeSubject(grade, subject)
        }
    }
}
