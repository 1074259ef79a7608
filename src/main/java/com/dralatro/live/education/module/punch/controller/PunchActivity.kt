/*
 * Hosts a screen with a punch statistics fragment above or beside a punch course fragment, plus a
 * back button that closes the activity. Existing fragments in both containers are reused, for
 * example after recreation; otherwise new ones are added. The course fragment reports back through
 * onFragmentInteraction, which can make the statistics fragment refresh. Page start and end are
 * sent to ClientStatisticsManager on resume and pause.
 */
package com.dralatro.live.education.module.punch.controller

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.dralatro.live.education.R
import com.dralatro.live.education.fragment.OnFragmentInteractionListener
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import org.json.JSONObject

class PunchActivity : AppCompatActivity(), OnFragmentInteractionListener {

    private var mStatisticsFragment: PunchStatisticsFragment? = null
    private var mCourseFragment: PunchCourseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_punch)
        init()
        initFragment()
    }

    private fun init() {
        findViewById<Button>(R.id.tv_back).setOnClickListener { finish() }
    }

    private fun initFragment() {
        mStatisticsFragment = supportFragmentManager.findFragmentById(R.id.fl_punch_statistics) as? PunchStatisticsFragment
        mCourseFragment = supportFragmentManager.findFragmentById(R.id.fl_punch_course) as? PunchCourseFragment
        // Returning only when both are found keeps restored fragments from being added twice; if
        // just one is found, two new fragments are still added.
        if (mStatisticsFragment != null && mCourseFragment != null) return
        mStatisticsFragment = PunchStatisticsFragment.newInstance()
        mCourseFragment = PunchCourseFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_punch_statistics, mStatisticsFragment!!, mStatisticsFragment?.TAG)
            .add(R.id.fl_punch_course, mCourseFragment!!, mCourseFragment?.TAG)
            .commit()
    }


    override fun onFragmentInteraction(tag: String, action: String, bundle: Bundle?) {
        // Only this tag and action pair triggers a refresh; every other interaction is ignored.
        if (tag == mCourseFragment?.TAG && action == mCourseFragment?.ACTION_UPDATE_STATISTICS) {
            mStatisticsFragment?.updateStatistics()
        }
    }


    override fun onResume() {
        super.onResume()
        setStatisticsEvent(true)
    }

    override fun onPause() {
        super.onPause()
        setStatisticsEvent(false)
    }

    /**
     * Called with true from onResume and false from onPause, so each visible period reports one
     * start and one end.
     */
    private fun setStatisticsEvent(isPageStart: Boolean) {
        ClientStatisticsManager.onPage(this, JSONObject().apply {
            put(Key.PAGE_NAME, Page.PUNCH)
            put(Key.PAGE_START, isPageStart)
        })
    }


}
