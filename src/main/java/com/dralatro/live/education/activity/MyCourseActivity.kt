/*
 * Shows two SourceFragment pages (studying and studied) in a ViewPager, with radio-button tabs and
 * two spinners that send grade and subject filters to both pages. A deep-link path on the
 * launching or a new intent picks the page. Course state messages go to both fragments. bindView
 * must run before dispatch so the pager already has its adapter. Page switches and resume/pause
 * are reported to ClientStatisticsManager.
 */
package com.dralatro.live.education.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioButton
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.dp2Px
import com.dralatro.live.education.fragment.SourceFragment
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.mq.LiveCmd
import androidx.fragment.app.FragmentStatePagerAdapter
import org.json.JSONObject

class MyCourseActivity : BaseActivity() {

    /**
     * Created with the activity and replaced by whatever instances the pager adapter attaches, so
     * the pager adapter, the filters and state changes all reach the same fragment instances.
     */
    private var mStudyingFrag : SourceFragment = SourceFragment.newInstance(0)

    /**
     * Page 1 fragment; like mStudyingFrag it may be replaced in instantiateItem, so callers read
     * the field each time rather than keeping a copy.
     */
    private var mStudiedFrag : SourceFragment = SourceFragment.newInstance(1)


    /**
     * Sends cid and lid to both pages whichever is visible, so the hidden page is already current
     * when shown.
     */
    override fun onCourseStateChanged(message: LiveCmd) {
        mStudyingFrag.onCourseStateChanged(message.cid,message.lid)
        mStudiedFrag.onCourseStateChanged(message.cid,message.lid)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_course)

        bindView()

        gradeSubject()


        // let is called without ?., so dispatch also runs with a null path when the intent has no
        // data; null matches no branch and the pager stays on page 0.
        intent?.data?.path.let {
            dispatch(it)
        }
    }

    /**
     * Handles a deep link delivered to an existing instance, switching pages from the new intent's
     * path.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.data?.path.let {
            dispatch(it)
        }
    }

    /**
     * Maps a path to a page: "/course/studying" gives 0, "/course/studied" gives 1, anything else,
     * null included, changes nothing; ViewPager ignores currentItem while it has no adapter.
     */
    private fun dispatch(path: String?){
        when(path){
            "/course/studying" ->{
                findViewById<ViewPager>(R.id.pager_source).currentItem = 0
            }

            "/course/studied" ->{
                findViewById<ViewPager>(R.id.pager_source).currentItem = 1
            }
        }
    }

    /**
     * Only the selected position is passed on, so both fragments must read indices in the order of
     * the string-array resources. Spinner also reports its initial selection after layout, so both
     * pages get position 0 at start.
     */
    private fun gradeSubject() {
        findViewById<Spinner>(R.id.gradeSpinner).apply {
            val adapter = ArrayAdapter.createFromResource(this.context,R.array.spinner_grade_array,R.layout.spinner_item)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            this.adapter = adapter

            onItemSelectedListener = object :AdapterView.OnItemSelectedListener{
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(parent: AdapterView<*>?,view: View?,position: Int,id: Long) {
                    mStudyingFrag.updateGrade(position)
                    mStudiedFrag.updateGrade(position)
                }
            }
        }

        findViewById<Spinner>(R.id.subjectSpinner).apply {
            val adapter = ArrayAdapter.createFromResource(this.context,R.array.spinner_subject_array,R.layout.spinner_item)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            this.adapter = adapter

            onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(parent: AdapterView<*>?,view: View?,position: Int,id: Long) {
                    mStudyingFrag.updateSubject(position)
                    mStudiedFrag.updateSubject(position)
                }
            }
        }

    }

    private fun bindView(){
        findViewById<Button>(R.id.back_up).setOnClickListener {
            finish()
        }

        val items = resources.getStringArray(R.array.courseItems)

        findViewById<ViewPager>(R.id.pager_source).apply {
            this.pageMargin = 20.dp2Px(this@MyCourseActivity)

            // A state adapter may destroy off-screen pages and restore them from saved state,
            // which is why instantiateItem rewrites the fragment fields.
            adapter = object : FragmentStatePagerAdapter(supportFragmentManager){
                override fun getItem(position: Int): Fragment {
                    // Position 0 gets the studying fragment, every other position the studied one.
                    return if(position == 0)  mStudyingFrag else mStudiedFrag
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    // The cast holds because getItem only returns the two SourceFragment fields.
                    val frag = super.instantiateItem(container, position) as SourceFragment
                    if (position == 0) mStudyingFrag = frag else mStudiedFrag = frag
                    return frag
                }

                override fun getCount(): Int {
                    return items.size
                }

                override fun getPageTitle(position: Int): CharSequence {
                    // Titles are empty because the radio buttons act as the tabs.
                    return ""
                }
            }
        }

        findViewById<RadioButton>(R.id.tab_learning).apply {
            setOnClickListener { this@MyCourseActivity.findViewById<ViewPager>(R.id.pager_source).currentItem = 0 }
        }

        findViewById<RadioButton>(R.id.tab_learned).apply {
            setOnClickListener {
                this@MyCourseActivity.findViewById<ViewPager>(R.id.pager_source).currentItem = 1
            }
        }

        findViewById<ViewPager>(R.id.pager_source).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int,positionOffset: Float,positionOffsetPixels: Int) {
            }

            // Keeps the tabs in step with swipes. The tab click sets currentItem to the page
            // already shown, and ViewPager does not report an unchanged page, so there is no loop:
            // swipe to 1, click tab_learned, currentItem stays 1, no new callback.
            override fun onPageSelected(position: Int) {
                val item: String= if(position==0){
                    findViewById<RadioButton>(R.id.tab_learning).performClick()
                    "同步课程"
                }else{
                    findViewById<RadioButton>(R.id.tab_learned).performClick()
                    "往期课程"
                }

                JSONObject().apply {
                    put(Key.PAGE_NAME,Page.ALL_COURSE)
                    put(Key.EVEBT_ID,"选择课程类型")
                    put(Key.EVEBT_LABEL,item)
                }.also {
                    ClientStatisticsManager.onEvent(this@MyCourseActivity,it)
                }
            }
        })
    }

    /**
     * onResume and onPause send matching page start and end records around each visible period.
     */
    override fun onResume() {
        super.onResume()
        setStatisticsEvent(true)
    }

    override fun onPause() {
        super.onPause()
        setStatisticsEvent(false)
    }

    private fun setStatisticsEvent(isPageStart:Boolean){
        JSONObject().apply {
            put(Key.PAGE_NAME, Page.ALL_COURSE)
            put(Key.PAGE_START,isPageStart)
        }.also {
            // also has no receiver, so this is the activity, not the JSON object.
            ClientStatisticsManager.onPage(this,it)
        }
    }
}
