/*
 * Runs the homework screen for one lesson: it reads the lesson id from an extra or a deep-link
 * query, requests a brief when the screen starts, and swaps the container between ready, exercise
 * and submitted fragments. The inner State object holds the current page string and the toolbar
 * button flags. Fragments drive it by sending action strings through onFragmentInteraction. The
 * back key and the toolbar back button share the same leave rules. The lesson id and the current
 * page are saved across recreation, so a restored page stops getHomeworkState from requesting
 * again.
 */
package com.dralatro.live.education.module.homework

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.widget.Button

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.dralatro.live.education.R
import com.dralatro.live.education.activity.BaseActivity
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.fragment.HomeworkOnFragmentListener
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.widget.LiveAlertDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class HomeworkActivity : BaseActivity(), HomeworkOnFragmentListener {

    /**
     * Keys for extras and the bundle, plus the action strings that fragments pass to State.action.
     */
    companion object {
        val fragmentId = R.id.container
        val LESSON_ID = "lesson_id"
        val UC_ID = "uc_id_key"

        /**
         * Bundle key under which state.show is saved and restored.
         */
        val STATE = "show"
        val DISMISS_SUBMIT = "dismiss_submit"
        val SHOW_SUBMIT = "show_submit"
        val SHOW_PARSE_DATAS = "show_parse_datas"
        val SHOW_ARTICAL = "show_artical"
        val TYPE_SPOKEN = "type_spoken"

        /**
         * Values for State.show. STATE_UNKNOWN means no page has been chosen yet, and it is the
         * only value that lets getHomeworkState send a request.
         */
        val STATE_READY = "ready"
        val STATE_EXERCISE = "exercise"
        val STATE_SUBMITTED = "submitted"
        val STATE_UNKNOWN = "unknown"
        /**
         * These action strings only toggle the loading and error layouts, except LOAD_DONE_FAIL,
         * which also hides the submit and parse flags.
         */
        val LOADING = "loading"
        val LOAD_DONE_SUCC = "load_done_succ"
        val LOAD_DONE_FAIL = "load_done_fail"
        val LOAD_DONE_EMPTY = "load_done_empty"

        /**
         * parseIntent reads back only the LESSON_ID extra.
         */
        fun startHomeworkActivity(context:Context,lesson_id: String, uc_id: Int){
            val intent = Intent(context, HomeworkActivity::class.java)
            intent.putExtra(LESSON_ID, lesson_id)
            intent.putExtra(UC_ID, uc_id)
            context.startActivity(intent)
        }
    }

    /**
     * An empty value counts as invalid and makes onCreate finish on a fresh start.
     */
    override var courseId = ""


    var state = State()
    private var mAlertDialog: LiveAlertDialog? = null
    /**
     * Disposed before each new brief request and in onDestroy, so an old request's callbacks stop
     * once the screen is gone.
     */
    private var briefDisposable: Disposable? = null

    /**
     * Flips on every tap of the write item. The first tap passes true to onWrite.
     */
    var isWrite = true

    /**
     * The tag matters only for STATE_EXERCISE, where it decides how the exercise page is left.
     */
    override fun onFragmentInteraction(tag: String, action: String, bundle: Bundle?) {
        state.action(action, tag)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.run {
            parseIntent(this)
            val exercise = getExerciseFragment()
            // Finishes only when an exercise fragment is showing and the newly parsed lesson id or
            // uid is invalid. Other pages keep running with the new courseId.
            if (exercise != null&&exercise is ExerciseFragment&&invalid()) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework)
        initActionBar()
        parseIntent(intent)

        // A retry sends a request only while state.show is still STATE_UNKNOWN, which holds after
        // a failed load.
        findViewById<View>(R.id.btn_retry).setOnClickListener { getHomeworkState() }

        // A fresh start is validated. A recreation instead restores the lesson id and page without
        // checking them again.
        if (savedInstanceState == null) {
            if (invalid()) {
                finish()
            }
        } else {
            parseBundle(savedInstanceState)
        }
    }


    override fun onStart() {
        super.onStart()
        // Runs on every start. The early return in getHomeworkState keeps it from replacing a page
        // that is already chosen.
        getHomeworkState()
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.submit, menu)
        val item = menu?.findItem(R.id.submit)
        val item2 = menu?.findItem(R.id.parse)
        // The State setters cannot reach the menu before it is inflated, so the stored flags are
        // applied here.
        item?.isVisible = state.submitBtn
        item2?.isVisible = state.parseBtn

        return true
    }

    override fun onResume() {
        super.onResume()
        if (!Personal.isLogged) {
            Helper.showLoginDialog(this)
        }
        setStatisticsEvent(true)
    }

    override fun onPause() {
        super.onPause()
        setStatisticsEvent(false)
    }

    override fun onDestroy() {
        briefDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Page start and end events are keyed by courseId, so both events carry the same lesson id.
     */
    private fun setStatisticsEvent(isPageStart: Boolean) {
        ClientStatisticsManager.onPage(this, JSONObject().apply {
            put(Key.PAGE_NAME, Page.HOMEWORK)
            put(Key.PAGE_ID, courseId)
            put(Key.PAGE_START, isPageStart)
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(LESSON_ID, courseId)
        outState.putString(STATE, state.show)

    }

    private fun initActionBar() {
        setSupportActionBar(findViewById(R.id.toolBar))
        // Submit and parse go to the fragment found by its class-name tag. The handler returns
        // true for every item.
        findViewById<Toolbar>(R.id.toolBar).setOnMenuItemClickListener {

            if (it.itemId == R.id.submit) {
                val fragment = getExerciseFragment()
                if (fragment != null && fragment is ExerciseFragment) {
                    fragment.onSubmit()
                }
            } else if (it.itemId == R.id.parse) {
                val fragment = getHomeworkSubmittedFragment()
                if (fragment != null && fragment is HomeworkSubmittedFragment) {
                    fragment.onParsedata()
                }
            } else if (it.itemId == R.id.write) {
                // The title is set before isWrite flips. For example, the first tap sets "写作要求",
                // calls onWrite(true), and then sets isWrite to false.
                it.title = if (isWrite) "写作要求" else "查看范文"
                getExerciseFragment()?.let {
                    if (it is ExerciseFragment) {
                        it.onWrite(isWrite)
                    }
                }
                isWrite = !isWrite
            }
            true
        }
        // Same leave rules as onKeyDown, without the article shortcut and with hideSystemUI false.
        // With canFinish false, the user goes back to the submitted page instead of finishing.
        findViewById<Button>(R.id.back_up).setOnClickListener {
            if (state.submitBtn) {
                if (state.canFinish) {

                    // Any earlier dialog is closed so that only one is tracked in mAlertDialog.
                    mAlertDialog?.dismiss()
                    LiveAlertDialog.Builder(this).apply {
                        message = getString(R.string.leave_homeword_alert)
                        positiveText = getString(R.string.confirm)
                        onPositive = { finish() }
                        negativeText = getString(R.string.cancel)
                        hideSystemUI = false
                    }.show().also { dialog -> mAlertDialog = dialog }
                } else {
                    state.action(LOADING, "")
                    state.moveToState(STATE_SUBMITTED)
                }
            } else {
                finish()
            }
        }
    }

    /**
     * When the exercise page was opened from the submitted page, it carries the caller's tag, so
     * this returns null. In that case the submit item is hidden anyway because canFinish is false.
     */
    fun getExerciseFragment(): Fragment? {
        return supportFragmentManager.findFragmentByTag(ExerciseFragment::class.java.simpleName!!)
    }

    fun getHomeworkSubmittedFragment(): Fragment? {
        return supportFragmentManager.findFragmentByTag(HomeworkSubmittedFragment::class.java.simpleName!!)
    }

    /**
     * The extra is preferred. The lessonId query parameter of the data URI is the fallback. If
     * neither is present, courseId becomes empty.
     */
    fun parseIntent(intent: Intent?) {
        Personal.updateUserInfoChecked()
        intent?.run {
            courseId = getStringExtra(LESSON_ID) ?: ""
            if (courseId.isEmpty()) {
                courseId = data?.getQueryParameter("lessonId") ?: ""
            }
        }
    }

    fun parseBundle(bundle: Bundle) {
        courseId = bundle.getString(LESSON_ID) ?: ""
        // A missing page key restores STATE_UNKNOWN, so the brief is requested again on start.
        state.show = bundle.getString(STATE) ?: STATE_UNKNOWN
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the first back press is handled. Held-key repeats go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            if (state.showArtical) {
                finish()
                return true
            }
            if (state.submitBtn) {
                if (state.canFinish) {
                    mAlertDialog?.dismiss()
                    LiveAlertDialog.Builder(this).apply {
                        message = getString(R.string.leave_homeword_alert)
                        positiveText = getString(R.string.confirm)
                        onPositive = { finish() }
                        negativeText = getString(R.string.cancel)
                        hideSystemUI = true
                    }.show().also { dialog -> mAlertDialog = dialog }
                } else {
                    state.action(LOADING, "")
                    state.moveToState(STATE_SUBMITTED)
                }
            } else {
                finish()
            }
            // The back press is always consumed here, whichever branch ran.
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    fun invalid(): Boolean {
        // Invalid when there is no lesson id or the parsed uid is zero or negative.
        return courseId.isEmpty() || Integer.parseInt(Personal.uid) <= 0
    }

    @SuppressLint("CheckResult")
    fun getHomeworkState() {
        // Once any page has been chosen, no request is sent.
        if ((state.show != STATE_UNKNOWN)) {
            return
        }
        briefDisposable?.dispose()
        // The request runs on the io scheduler and results arrive on the main thread.
        // doOnSubscribe shows the loading layout and hides the error layout.
        briefDisposable = QuestionApis.request.requestHomeworkBrief(courseId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    findViewById<ConstraintLayout>(R.id.loadding_layout).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.error_layout).visibility = View.INVISIBLE
                }
                .subscribe({
                    if (ApiUtils.success(it.response_code)) {
                        // A success code passes the brief to State, which picks the ready or
                        // submitted page. The loading layout stays visible until a LOAD_DONE
                        // action arrives.
                        state.moveToState(it)
                    } else {
                        findViewById<ConstraintLayout>(R.id.loadding_layout).visibility = View.INVISIBLE
                        findViewById<ConstraintLayout>(R.id.error_layout).visibility = View.VISIBLE
                    }
                },
                        {
                            // A stream error is handled the same way as a failed response code:
                            // the error layout is shown with its retry button.
                            it.printStackTrace()
                            findViewById<ConstraintLayout>(R.id.loadding_layout).visibility = View.INVISIBLE
                            findViewById<ConstraintLayout>(R.id.error_layout).visibility = View.VISIBLE
                        })
    }


    /**
     * Inner class, so its setters can reach the activity's toolbar and fragment manager.
     */
    inner class State {
        var showArtical: Boolean = false
            set(value) {
                // Before the menu is inflated, findItem gives null and only the flag is stored.
                // onCreateOptionsMenu applies it later.
                findViewById<Toolbar>(R.id.toolBar).menu.findItem(R.id.write)?.isVisible = value
                field = value
            }
        var submitBtn: Boolean = false
            set(value) {
                // The item shows only when canFinish is also true. That is why moveToState sets
                // canFinish before submitBtn.
                findViewById<Toolbar>(R.id.toolBar).menu.findItem(R.id.submit)?.isVisible = value && canFinish
                field = value
            }
        var parseBtn: Boolean = false
            set(value) {
                findViewById<Toolbar>(R.id.toolBar).menu.findItem(R.id.parse)?.isVisible = value
                field = value
            }
        /**
         * False only for an exercise opened from the submitted page. It makes leaving return to
         * the submitted page.
         */
        var canFinish = true
        var show = STATE_UNKNOWN

        fun moveToState(s: String) {
            moveToState(s, "")
        }

        /**
         * STATE_EXERCISE and STATE_SUBMITTED replace the container. Any other string only runs
         * init and records show.
         */
        fun moveToState(s: String, tag: String) {
            var fragmentTag = tag
            if (s == STATE_EXERCISE) {
                // Opened from the submitted page: keep its tag and leave through the submitted page instead
                if (fragmentTag.contains("HomeworkSubmittedFragment")) {
                    canFinish = false
                    submitBtn = true
                } else {
                    canFinish = true
                    submitBtn = true
                    fragmentTag = ExerciseFragment::class.java.simpleName
                }
                supportFragmentManager.beginTransaction()
                        .replace(fragmentId, ExerciseFragment(), fragmentTag)
                        .commitAllowingStateLoss()
            } else if (s == STATE_SUBMITTED) {
                supportFragmentManager.beginTransaction()
                        .replace(fragmentId, HomeworkSubmittedFragment(), HomeworkSubmittedFragment::class.java.simpleName)
                        .commitAllowingStateLoss()
            }
            // Hides the parse and submit items without clearing the flags, so submitBtn stays true
            // and the back handling still applies on the exercise page.
            init()
            show = s
        }

        fun init() {
            findViewById<Toolbar>(R.id.toolBar).menu.findItem(R.id.parse)?.isVisible = false
            findViewById<Toolbar>(R.id.toolBar).menu.findItem(R.id.submit)?.isVisible = false
        }

        /**
         * Passes the brief to the ready fragment. It does not call init, so the toolbar items keep
         * their current visibility.
         */
        fun moveToState(s: String, brief: HomeworkStatBean) {
            supportFragmentManager.beginTransaction()
                    .replace(fragmentId, HomeworkReadyFragment.newInstance(brief), HomeworkReadyFragment::class.java.simpleName!!)
                    .commitAllowingStateLoss()
            show = s
        }

        fun moveToState(brief: HomeworkStatBean) {
            // A submitted brief skips the ready page and goes straight to the submitted page.
            if (brief.is_submitted) {
                moveToState(STATE_SUBMITTED)
            } else {
                moveToState(STATE_READY, brief)
            }
        }

        /**
         * Action strings that are not listed here are ignored.
         */
        fun action(action: String, tag: String) {
            when (action) {
                STATE_EXERCISE -> {
                    moveToState(action, tag)
                }
                // The tag is dropped here. The submitted page always uses its class-name tag.
                STATE_SUBMITTED -> {
                    moveToState(action)
                }
                DISMISS_SUBMIT -> {
                    submitBtn = false
                    parseBtn = false
                    showArtical = false
                }
                SHOW_SUBMIT -> {
                    submitBtn = true
                    parseBtn = false
                    showArtical = false
                }
                SHOW_PARSE_DATAS -> {
                    submitBtn = false
                    parseBtn = true
                    showArtical = false
                }
                SHOW_ARTICAL -> {
                    // parseBtn is left as it was, unlike in the other SHOW branches.
                    showArtical = true
                    submitBtn = false
                }
                TYPE_SPOKEN -> {
                    // Hides the parse and submit items but leaves all flags unchanged.
                    init()
                }
                LOADING -> {
                    findViewById<ConstraintLayout>(R.id.loadding_layout).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.error_layout).visibility = View.INVISIBLE
                }
                LOAD_DONE_SUCC -> {
                    findViewById<ConstraintLayout>(R.id.loadding_layout).visibility = View.INVISIBLE
                    findViewById<ConstraintLayout>(R.id.error_layout).visibility = View.INVISIBLE
                }
                LOAD_DONE_FAIL -> {
                    // showArtical is left unchanged, so the write item keeps its visibility while
                    // the error layout shows.
                    submitBtn = false
                    parseBtn = false
                    findViewById<ConstraintLayout>(R.id.loadding_layout).visibility = View.INVISIBLE
                    findViewById<ConstraintLayout>(R.id.error_layout).visibility = View.VISIBLE
                }
            }
        }
    }
}
