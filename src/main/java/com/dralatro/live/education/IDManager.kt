/*
 * Turns a string action and an optional Bundle into navigation. dispatch matches the action
 * against the ACTION_ constants, reads that action's ARG_ keys from the bundle and hands them to
 * one private launcher per destination. Most launchers start an in-app screen only when the
 * context is an Activity and any id they need is non-empty, and they catch and print exceptions
 * rather than let navigation throw. Web destinations open TestWebViewActivity with the user id
 * from Personal appended to a configured URL. Several launchers also report to
 * ClientStatisticsManager or raise an AddScoreEvent after starting the screen.
 */
package com.dralatro.live.education

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dralatro.live.education.activity.CourseDetailActivity
import com.dralatro.live.education.activity.MainActivity
import com.dralatro.live.education.activity.MyCourseActivity
import com.dralatro.live.education.activity.PdfViewerActivity
import com.dralatro.live.education.activity.PushMessageActivity
import com.dralatro.live.education.activity.TestWebViewActivity
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.homework.HomeworkActivity
import com.dralatro.live.education.module.pay.controller.OrdersActivity
import com.dralatro.live.education.module.punch.controller.PunchActivity
import com.dralatro.live.education.module.replay.ReplayActivity
import com.dralatro.live.education.module.room.pk.ui.controller.PKDetailActivity
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.AddScoreEvent
import com.dralatro.live.education.util.AppHelper
import com.dralatro.live.education.widget.LiveAlertDialog

import org.jetbrains.anko.intentFor
import org.json.JSONObject

//页面ID管理类
object IDManager{

    /**
     * Bundle keys that dispatch reads; callers must use these exact keys and the types dispatch
     * reads them with: String for ids, link and store fields, ArrayList<String> for links, Int for
     * preview and mainId, Boolean for is_native_app.
     */
    const val ARG_COURSE_ID = "courseId"
    const val ARG_LESSON_ID = "lessonId"
    const val ARG_STORE_TITLE = "store_title"
    const val ARG_STORE_NATIVE = "is_native_app"
    const val ARG_STORE_URL = "store_url"
    const val ARG_SEASON_ID = "seasonId"
    const val ARG_PREVIEW = "preview"
    const val ARG_HANDOUT_LINKS = "links"
    const val ARG_HANDOUT_LINK = "link"
    const val ARG_MAIN_ID = "mainId"


    // 请求跳转到更多界面
    const val ACTION_ALL_COURSE = "all_course"
    // 请求跳转到学习报告，参数lessonId
    const val ACTION_STUDY_REPORT = "study_report"
    // 请求跳转到直播，参数lessonId
    const val ACTION_LIVE = "live"
    // 请求跳转到课程介绍，参数courseId
    const val ACTION_COURSE = "course"
    // 请求跳转到作业，参数lessonId
    const val ACTION_HOMEWORK = "homework"
    // 请求跳转到讲义，参数link或者links
    const val ACTION_HANDOUT = "handout"
    // 请求跳转到巩固回放，参数lessonId
    const val ACTION_REPLAY = "replay"
    // 请求跳转到PK，参数seasonId
    const val ACTION_PK = "pk"
    // 请求跳转到功能介绍
    const val ACTION_FUNCTION_INTRO = "function_intro"
    // 请求跳转到消息中心
    const val ACTION_MESSAGE = "message"
    // 请求跳转到兑换商城
    const val ACTION_STORE = "store"
    // 请求跳转到兑换商城订单
    const val ACTION_ORDER = "order"
    // 请求跳转到学分攻略
    const val ACTION_CREDIT_STRATEGY = "credit_strategy"
    // 全景校
    const val ACTION_COMMUNITY = "community"
    // 学分排行
    const val ACTION_CREDIT_RANK = "credit_rank"
    // 今日打卡
    const val ACTION_PUNCH = "punch"
    // 跳转到首页
    const val ACTION_MAIN = "main"


    /**
     * Request codes given to startActivityForResult for the handout, study report and replay
     * screens, so the calling Activity's onActivityResult can tell which of the three returned;
     * they must stay distinct.
     */
    const val REQUEST_CODE_HANDOUT = 0x1001
    const val REQUEST_CODE_STUDY_REPORT = 0x1002
    const val REQUEST_CODE_REPLAY = 0x1003

    //===========APP内部使用=============
    const val PATH_EXPERT = "/webview"
    const val PATH_CENTER = "/course/center"

    const val PATH_LESSON_REPLAY_LIVE = "/course/lesson/replaylive"
    const val PATH_LESSON_REPLAY = "/course/lesson/replay"
    const val PATH_LESSON_STUDYREPORT = "/course/lesson/studyreport"
    const val PATH_LESSON_LIVE = "/course/lesson/live"
    const val PATH_LESSON_HOMEWORK = "/course/lesson/homework"
    const val PATH_COURSE_DETAIL = "/course/detail"
    const val PATH_COURSE_STUDYING = "/course/studying"
    const val PATH_COURSE_STUDIED = "/course/studied"

    /**
     * 课程列表
     */
    const val PATH_COURSE = "/course/learning"

    /**
     * 发现列表
     */
    const val PATH_FIND = "/course/find"

    /**
     * 跳转到相应的页面
     *
     * @param action action名
     * @param bundle 数据
     */
    fun dispatch(context: Context?, action: String, bundle: Bundle? = null) {
        // Each branch reads only its own keys. With a null bundle every String argument is null,
        // and launchers that need an id return without navigating. An action not listed reaches
        // the empty else and is silently ignored.
        when (action) {
            ACTION_ALL_COURSE -> {
                //跳转到所有课程界面
                toAllCourse(context)
            }
            ACTION_STUDY_REPORT -> {
                //跳转到学习报告界面
                val lessonId = bundle?.getString(ARG_LESSON_ID)
                toStudyReport(context, lessonId)
            }
            ACTION_COURSE -> {
                //跳转到课程介绍界面
                val courseId = bundle?.getString(ARG_COURSE_ID)
                toCourse(context, courseId)
            }
            ACTION_HOMEWORK -> {
                //跳转到课程作业界面
                val lessonId = bundle?.getString(ARG_LESSON_ID)
                toHomeWork(context, lessonId)
            }
            ACTION_REPLAY -> {
                //跳转到巩固回放
                val lessonId = bundle?.getString(ARG_LESSON_ID)
                val courseId = bundle?.getString(ARG_COURSE_ID)
                // Bundle.getInt returns 0 for a missing key, so preview is 0 both for a null
                // bundle and for a bundle without the key.
                val preview = bundle?.getInt(ARG_PREVIEW) ?: 0
                toReply(context, lessonId, courseId, preview)
            }
            ACTION_LIVE -> {
                // 跳转到直播界面
                val lessonId = bundle?.getString(ARG_LESSON_ID)
                toLive(context, lessonId)
            }
            ACTION_HANDOUT -> {
                //跳转到讲义
                val lessonId = bundle?.getString(ARG_LESSON_ID)
                val link = bundle?.getString(ARG_HANDOUT_LINK)
                val links = bundle?.getStringArrayList(ARG_HANDOUT_LINKS)
                toHandout(context, lessonId, link, links)
            }
            ACTION_PK -> {
                //进入PK场馆
                val seasonId = bundle?.getString(ARG_SEASON_ID)
                toPK(context, seasonId)
            }
            ACTION_FUNCTION_INTRO -> {
                //跳转到功能介绍
                toFunctionIntroduce(context)
            }
            ACTION_MESSAGE -> {
                //跳转到消息中心
                toMessage(context)
            }
            ACTION_STORE -> {
                // A missing url or title becomes an empty string. The web branch of toStore needs
                // both to be non-empty, so a store action without them only does something when
                // is_native_app is true.
                val url = bundle?.getString(ARG_STORE_URL) ?: ""
                val title = bundle?.getString(ARG_STORE_TITLE) ?: ""
                // getBoolean also yields false for a missing key, so the web branch is the
                // default.
                val isNative = bundle?.getBoolean(ARG_STORE_NATIVE) ?: false
                toStore(context, isNative, url, title)
            }
            ACTION_ORDER -> {
                //跳转到订单
                toOrder(context)
            }
            ACTION_CREDIT_STRATEGY -> {
                //跳转到学分攻略
                toCreditStrategy(context)
            }
            ACTION_COMMUNITY -> {
                toCommunity(context)
            }
            ACTION_CREDIT_RANK -> {
                toCreditRank(context)
            }
            ACTION_PUNCH -> {
                toPunch(context)
            }
            ACTION_MAIN -> {
                // The -1 default applies only to a null bundle. A bundle without mainId gives 0
                // from getInt, so MainActivity can receive either value when no id was supplied.
                val id = bundle?.getInt(ARG_MAIN_ID) ?: -1
                toMain(context, id)
            }
            else -> {
            }
        }
    }

    /**
     * The uid is appended after a leading "?". For a configured URL "/intro", the page opens
     * "/intro?uid=<uid>".
     */
    private fun toFunctionIntroduce(context: Context?) {
        toWebView(context, AppConf.getFunctionIntroductionUrl() + "?uid=" + Personal.uid, "功能介绍")
    }

    /**
     * Like toMessage, toMain, toPunch and toAllCourse, this launches only when the context is an
     * Activity; any other context is skipped without an error.
     */
    private fun toOrder(context: Context?) {
        try {
            if(context != null) {
                (context as? Activity)?.startActivity(context.intentFor<OrdersActivity>())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun toMessage(context: Context?){
        try {
            if(context != null) {
                (context as? Activity)?.startActivity(context.intentFor<PushMessageActivity>())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The id travels as the mainId extra, the same key dispatch read it from.
     */
    private fun toMain(context: Context?, id: Int){
        try {
            if(context != null) {
                (context as? Activity)?.startActivity(context.intentFor<MainActivity>(ARG_MAIN_ID to id))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun toCreditStrategy(context: Context?){
        try {
            val url = AppConf.creditStrategyUrl
            toWebView(context, url, "学分攻略")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Used by the function-introduction, credit-strategy and credit-rank pages. It puts "url" and
     * "title" extras on the intent and does nothing for a non-Activity context.
     */
    private fun toWebView(context: Context?, url: String, title: String) {
        try {
            (context as? Activity)?.let {
                it.startActivity(it.intentFor<TestWebViewActivity>(
                    "url" to url,
                    "title" to title))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //学分排行
    private fun toCreditRank(context: Context?){
        try {
            // Here "uid=" is concatenated with no separator, so the configured rank URL serves as
            // a raw prefix. For example, a prefix ending in "?" gives prefix?uid=<uid>. The title
            // passed is the literal "GONE".
            val url = AppConf.getCreditRankUrl() + "uid=" + Personal.uid
            toWebView(context, url, "GONE")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //全景校
    private fun toCommunity(context: Context?){
        // Opens the community screen through an implicit intent action, so any installed app that
        // declares the action can handle it. If nothing resolves it, startActivity throws
        // ActivityNotFoundException and the catch takes over.
        try {
            val intent = Intent().apply {
                action = "android.intent.action.BlogMainActivity"
            }
            context?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback targets an app-store detail activity by explicit component and passes
            // the package name under "pkg". NEW_TASK is set because this context need not be an
            // Activity. A second failure is only printed.
            context?.let {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.action = Intent.ACTION_VIEW
                intent.component = ComponentName(
                    "cn.dorvemex.android.appstore",
                    "cn.dorvemex.android.appstore.ui.activity.AppDetailActivity_"
                )
                intent.putExtra("pkg", "com.dralatro.educationblog")
                try {
                    it.startActivity(intent)
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
        }
        // This sits outside the try, so the community page view is reported after either path,
        // even when both launches failed.
        val properties = JSONObject().apply {
            put(Key.PAGE_NAME, Page.COMMUNITY)
            put(Key.PAGE_START, true)
        }
        ClientStatisticsManager.onPage(context, properties)
    }

    //学分商城
    private fun toStore(context: Context?, isNative: Boolean, url: String, title: String) {
        // The native branch mirrors toCommunity: it tries an implicit mall action, then falls back
        // to the same store detail screen with the mall package name. Unlike toCommunity, it
        // reports no statistics.
        if (isNative) {
            try {
                val myIntent = Intent().apply {
                    action = "android.intent.action.MallMainActivity"
                }
                context?.startActivity(myIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                context?.let {
                    val intent = Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.action = Intent.ACTION_VIEW
                    intent.component = ComponentName(
                        "cn.dorvemex.android.appstore",
                        "cn.dorvemex.android.appstore.ui.activity.AppDetailActivity_"
                    )
                    intent.putExtra("pkg", "com.dralatro.educationmall")
                    try {
                        it.startActivity(intent)
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                    }
                }
            }
        } else {
                // For example, url "/mall" becomes "/mall?uid=<uid>", while "/mall?tab=1" becomes
                // "/mall?tab=1&uid=<uid>". A fixed extra_title is sent alongside the caller's
                // title.
                if (url.isNotEmpty() && title.isNotEmpty()) {
                    val pageUrl = if (url.contains("?")) {
                        url + "&uid=" + Personal.uid
                    } else {
                        url + "?uid=" + Personal.uid
                    }
                    // Unlike most launchers, this starts the web page from any non-null Context,
                    // not only an Activity.
                    context?.let {
                        it.startActivity(it.intentFor<TestWebViewActivity>(
                                "url" to pageUrl,
                                "title" to title,
                                "extra_title" to "积分商城"))
                    }
                }
        }
    }

    //今日打卡
    private fun toPunch(context: Context?){
        try {
            if(context != null) {
                (context as? Activity)?.startActivity(context.intentFor<PunchActivity>())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * 进入PK详情
     */
    private fun toPK(
        context: Context?,
        seasonId: String?
    ) {
        try {
            // seasonId is forwarded under "season_id", which differs from the "seasonId" key
            // dispatch read it from.
            if (!seasonId.isNullOrEmpty()) {
                context?.let {
                    (it as? Activity)?.startActivity(it.intentFor<PKDetailActivity>("season_id" to seasonId))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 进入课程
     */
    private fun toAllCourse(
        context: Context?
    ) {
        try {
            if(context != null) {
                (context as? Activity)?.startActivity(context.intentFor<MyCourseActivity>())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 进入课程详情
     */
    private fun toCourse(
        context: Context?,
        courseId: String?
    ) {
        try {
            // The literal "courseId" used as the extra key equals ARG_COURSE_ID.
            if (!courseId.isNullOrEmpty()) {
                context?.let {
                    (it as? Activity)?.startActivity(it.intentFor<CourseDetailActivity>("courseId" to courseId))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 进入直播界面
     */
    private fun toLive(
        context: Context?,
        lessonId: String?
    ) {
        try {
            // Navigation is delegated to AppHelper.goToLiveScene. A null or empty lessonId, or a
            // context that is not an Activity, leads to nothing being opened.
            if (!lessonId.isNullOrEmpty() && context != null) {
                //进入直播
                if (context is Activity) {
                    AppHelper.goToLiveScene(context, lessonId = lessonId)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 进入讲义
     */
    private fun toHandout(
        context: Context?,
        lessonId: String?,
        link: String?,
        links: ArrayList<String>?
    ) {
        try {
            if(context != null) {
                // Either a single link or a non-empty list is enough. Both extras are put on the
                // intent even when one of them is null.
                if (!link.isNullOrEmpty() || !links.isNullOrEmpty()) {
                    (context as? Activity)?.startActivityForResult(context.intentFor<PdfViewerActivity>(
                        "link" to link,
                        "links" to links),
                        REQUEST_CODE_HANDOUT)
                    // Statistics and the score event with code 2 need a non-empty lessonId. They
                    // still run when the context is not an Activity and no viewer was started.
                    lessonId?.let {
                        if(it.isNotEmpty()) {
                            val properties = JSONObject().apply {
                                put(Key.PAGE_NAME, Page.HANDOUT)
                                put(Key.PAGE_ID, it)
                                put(Key.PAGE_START, true)
                            }
                            ClientStatisticsManager.onPage(context, properties)
                            //增加积分事件
                            AddScoreEvent.setAddScoreEvent(2, lessonId)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 进入巩固回放
     */
    private fun toReply(
        context: Context?,
        lessonId: String?,
        courseId: String?,
        preView: Int
    ) {
        try {
            if (!lessonId.isNullOrEmpty() && context != null) {
                // On mobile data the user must confirm first. The replay opens, and the score
                // event with code 5 fires, only from the positive button; no handler is set here
                // for the negative button.
                if(AppHelper.isUsingMobileData(context)) {
                    val dialog = LiveAlertDialog.Builder(context).apply {
                        message = context.getString(R.string.connectivity_mobile_reply)
                        setPositiveText(context.getString(R.string.network_remind_go_on))
                        setOnPositive {
                            (context as? Activity)?.startActivityForResult(context.intentFor<ReplayActivity>(
                                Pair(ReplayActivity.EXTRA_LESSON, lessonId),
                                Pair(ReplayActivity.EXTRA_COURSE, courseId),
                                Pair(ReplayActivity.EXTRA_PREVIEW_REPLAY, preView)),
                                REQUEST_CODE_REPLAY)
                            //增加积分事件
                            AddScoreEvent.setAddScoreEvent(5, lessonId)
                        }
                        setNegativeText(context.getString(R.string.network_remind_cancel))
                    }
                    // The surrounding try covers only building and showing the dialog. The
                    // positive callback runs later, outside it.
                    dialog.show()
                }else {
                    (context as? Activity)?.startActivityForResult(context.intentFor<ReplayActivity>(
                        Pair(ReplayActivity.EXTRA_LESSON, lessonId),
                        Pair(ReplayActivity.EXTRA_COURSE, courseId),
                        Pair(ReplayActivity.EXTRA_PREVIEW_REPLAY, preView)),
                        REQUEST_CODE_REPLAY)
                    //增加积分事件
                    AddScoreEvent.setAddScoreEvent(5, lessonId)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 进入作业
     */
    private fun toHomeWork(
        context: Context?,
        lessonId: String?
    ) {
        try {
            // The homework event is logged with lessonId as a parameter whenever the id is
            // non-empty, even if the context is not an Activity and no screen opened.
            if (!lessonId.isNullOrEmpty() && context != null) {
                (context as? Activity)?.startActivity(context.intentFor<HomeworkActivity>(
                    Pair(HomeworkActivity.LESSON_ID, lessonId)))
                val properties = JSONObject().apply {
                    put(Key.PAGE_NAME, Page.HOMEWORK)
                    put(Key.EVEBT_ID, "巩固练习")
                    put(Key.EVEBT_LABEL, "参与巩固练习")
                }
                val param = JSONObject().apply {
                    put(Key.LESSON_ID, lessonId)
                }
                ClientStatisticsManager.onEvent(context, properties, param)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 进入学习报告
     */
    private fun toStudyReport(
        context: Context?,
        lessonId: String?
    ) {
        try {
            if (!lessonId.isNullOrEmpty() && context != null) {
                // Parameters are appended straight onto getStudyReportUrl(), with no separator
                // before ucid. For uid 7, lesson L1 and name S, the result is
                // <prefix>ucid=7&lessonid=L1&stuname=S. The report opens for result with
                // REQUEST_CODE_STUDY_REPORT, then the score event with code 3 fires.
                val url = AppConf.getStudyReportUrl() +
                "ucid=" + Personal.uid +
                "&lessonid=" + lessonId +
                "&stuname=" + Personal.name
                (context as? Activity)?.startActivityForResult(
                    context.intentFor<TestWebViewActivity>(
                        "url" to url,
                        "title" to "学习报告"),
                REQUEST_CODE_STUDY_REPORT)
                //增加积分事件
                AddScoreEvent.setAddScoreEvent(3, lessonId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
