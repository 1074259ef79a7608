package com.dralatro.live.education.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.dralatro.live.education.module.course.schedule.controller.ClassScheduleFragment

class FragmentAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * Built once on first use and returned for every position, so the pager always shows this
     * single fragment instance.
     */
    private val mClassScheduleFrag: ClassScheduleFragment by lazy {
        ClassScheduleFragment.newInstance() //开课日程
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> mClassScheduleFrag
            else -> mClassScheduleFrag
        }
    }

    /**
     * Only one page, so the pager asks getItem for position 0 alone.
     */
    override fun getCount(): Int = 1

    fun requestBanners(type: Int) {
    }

    fun updateGradeSubject(grade: Int, subject: Int) {
    }
}
