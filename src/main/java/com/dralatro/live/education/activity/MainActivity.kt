/*
 * Hosts a three-page ViewPager of fragments together with a menu view, and picks the page to show
 * from the intent that starts or reuses this activity. onCreate builds the adapter and the page
 * listener before calling dispatch, because checkoutMenu writes to both the pager and the menu.
 * Menu tab clicks and intent dispatch both go through checkoutMenu. A page selection toggles the
 * grade filter and reports a page start to statistics. Grade, subject and user-type callbacks are
 * forwarded to the adapter, and on every resume a logged-out user is sent to login.
 */
package com.dralatro.live.education.activity

import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.dralatro.live.education.R
import com.dralatro.live.education.adapter.FragmentAdapter
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.fragment.OnFragmentInteractionListener
import com.dralatro.live.education.module.course.center.ui.CourseMenuView
import com.dralatro.live.education.module.login.controller.LoginActivity
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.AddScoreEvent
import com.dralatro.live.education.util.AppHelper
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject

/**
 * <p>Description  : MainActivity.
 */
class MainActivity : BaseMainActivity() ,
        OnFragmentInteractionListener ,
        CourseMenuView.CourseTabListener {

    /**
     * Assigned in initMenuPageView during onCreate; being lateinit, any callback that reaches it
     * earlier throws.
     */
    private lateinit var mFragAdapter: FragmentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initMenuPageView()
        // The deep link path is null when the intent carries no data URI, so dispatch then falls
        // back to the extra.
        val scheme = intent?.data?.path
        // A missing "mainId" extra yields -1, which dispatch maps to page 0.
        val id = intent?.getIntExtra("mainId", -1) ?: -1
        dispatch(scheme, id)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a user who logged out while this screen was in the background
        // is redirected when they return.
        checkPersonalLogin()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The same parsing as onCreate lets an existing instance switch pages without being
        // recreated.
        val scheme = intent?.data?.path
        val id = intent?.getIntExtra("mainId", -1) ?: -1
        dispatch(scheme, id)
    }

    private fun initMenuPageView() {
        mFragAdapter = FragmentAdapter(supportFragmentManager)
        mainPagedView.adapter = mFragAdapter
        // The listener is not registered yet, so this first selection sends no page report.
        checkoutMenu(0)
        // Setting the limit to the page count keeps every page's fragment alive instead of
        // recreating it on a switch.
        mainPagedView.offscreenPageLimit = (mainPagedView.adapter as FragmentAdapter).count
        mainPagedView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{

            override fun onPageSelected(position: Int) {
                // Only the course center page, position 0, shows the grade filter.
                if (position == 0) {
                    view_menu.showGradeFilter(true)
                } else {
                    view_menu.showGradeFilter(false)
                }
                val reportJson = JSONObject()
                reportJson.put(Key.PAGE_START , true)
                // A position outside 0..2 is reported with an empty page name.
                reportJson.put(Key.PAGE_NAME , when(position) {
                    0 -> Page.COURSE_CENTER
                    1 -> Page.COURSE_SCHEDULE
                    2 -> Page.FIND
                    else -> ""
                })
                ClientStatisticsManager.onPage(this@MainActivity , reportJson)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        view_menu.listener = this
    }

    // A deep link path takes precedence over the "mainId" extra.
    private fun dispatch(scheme: String?, id: Int) {
        // For example, path "/course/find" with mainId 1 selects page 2, while a null path with
        // mainId 5 falls through to page 0.
        when(scheme) {
            "/course/center" -> checkoutMenu(0)
            "/course/learning" -> checkoutMenu(1)
            "/course/find" -> checkoutMenu(2)
            else -> {
                when(id) {
                    0 -> checkoutMenu(0)
                    1 -> checkoutMenu(1)
                    2 -> checkoutMenu(2)
                    else -> checkoutMenu(0)
                }
            }
        }

    }

    override fun onFragmentInteraction(tag: String, action: String, bundle: Bundle?) {

    }

    override fun onMenuTabClick(position: Int) {
        checkoutMenu(position)
    }

    private fun checkoutMenu(position: Int) {
        // A position outside 0..2 leaves the pager unchanged but is still passed to the menu.
        when(position) {
            0 -> mainPagedView.currentItem = 0
            1 -> mainPagedView.currentItem = 1
            2 -> mainPagedView.currentItem = 2
        }
        view_menu.checkoutMenuState(position)
    }

    override fun onGradeSubjectChanged(grade: Int, subject: Int) {
        mFragAdapter.updateGradeSubject(grade, subject)
    }

    override fun onUserTypeChanged(type: Int) {
        super.onUserTypeChanged(type)
        view_menu.setUserType(type)
        mFragAdapter.requestBanners(type)
    }

    override fun onLessonSuspendChanged(title: String, content: String) {
        super.onLessonSuspendChanged(title, content)
        // The notice is shown only when the content is non-empty and the app is in the foreground;
        // in every other case it is dismissed. The safe call skips both when the view is null.
        if (content.isNotEmpty() && AppHelper.isAppInForeground(this, packageName)) {
            view_lesson_suspend?.show(content)
        } else {
            view_lesson_suspend?.dismiss()
        }
    }

    private fun checkPersonalLogin() {
        if (!Personal.isLogged) {
            // finish comes first so that this activity is not left below the login screen.
            finish()
            startActivity<LoginActivity>()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is also passed to AddScoreEvent together with this activity.
        AddScoreEvent.onActivityResult(this, requestCode, data)
    }
}
