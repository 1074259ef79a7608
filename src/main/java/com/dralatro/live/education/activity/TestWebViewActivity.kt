/*
 * Hosts a WebView whose page is chosen from intent extras, a deep-link path, a URL cached in
 * shared preferences or a server request. It also lets the page receive images that were picked
 * from the gallery or taken with the camera. Start-up runs onCreate, then initData (once storage
 * permission is held), then initView. After that the page loads and initStatistics reports a page
 * start, which onDestroy mirrors with a page end. Image results flow from onActivityResult to
 * uploadByQiniu, then to getToken when no token is cached, then to upload, which calls the page
 * function setImgWithUpload. The fields token, domain and imgName carry shared state across these
 * asynchronous steps.
 */
package com.dralatro.live.education.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle

import com.google.gson.Gson
import com.qiniu.android.common.AutoZone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.dralatro.live.education.AppConf
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.HomepageApis
import com.dralatro.live.education.apis.TokenApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.module.course.introduction.controller.activity.VideoActivity
import com.dralatro.live.education.module.pay.controller.OrderActivity
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.SPUtils
import com.dralatro.permission.PermissionUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URISyntaxException

import kotlinx.android.synthetic.main.activity_test_webview.*

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast
import org.json.JSONObject

import timber.log.Timber

/**
 *TestWebViewActivity
 */
class TestWebViewActivity: BaseActivity() {

    /**
     * Created lazily by the first uploadByQiniu call and reused for every later upload in this
     * activity.
     */
    var uploadManager: UploadManager ?= null

    /**
     * An empty value means a token must be fetched before uploading; a failed upload clears it so
     * the next attempt fetches a fresh one.
     */
    var token = ""
    /**
     * Prefix joined with the upload key to form the URL sent to the page, so domain D and key K
     * give "D/K".
     */
    var domain = ""
    /**
     * Name supplied by the page when it asks for an image; it is passed back unchanged as the
     * second argument of setImgWithUpload.
     */
    var imgName = ""

    //用于统计的当前view标题
    private var mCurrViewTitle = ""
    //学习报告时的课程ID（用于统计）
    private var mLessonId = ""

    /**
     * Holds the server request for the deep-link page URL so onDestroy can dispose it if it is
     * still running.
     */
    private var webviewUrlDisposable: Disposable? = null

    companion object {
        const val URL = "url"
        const val TITLE = "title"
        /**
         * The two request codes tell onActivityResult whether the result came from the gallery
         * pick or the camera capture.
         */
        const val ALBUM_REQUEST_CODE = 257
        const val CAMERA_REQUEST_CODE = 258

        /**
         * Title sentinel: when the page title equals it, the top bar and divider are hidden and
         * statistics use the credit-rank page name.
         */
        const val GONE = "GONE"

        /**
         * When present, this extra replaces the page title as the name reported to statistics.
         */
        const val EXTRA_TITLE = "extra_title"

        /**
         * A non-empty value makes initData open the study report for that lesson and report it as
         * the statistics page ID.
         */
        const val COURSE_ID = "course_id_key"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_webview)
        //检测权限
        if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Runs here only if permission is already held; otherwise initData waits for
            // onRequestPermissionsResult.
            initData()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, and the request code is ignored, so any granted
        // first permission starts initData.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initData()
        }
    }


    /**
     * 从相册选取图片
     */
    fun getfileWithMemory(name: String) {
        // Kept until the upload finishes, because the completion callback hands this name back to
        // the page.
        this.imgName = name
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, ALBUM_REQUEST_CODE)
    }

    /**
     *
     * 拍照获取图片
     */
    fun getFileWithCamera(name: String) {
        this.imgName = name
        //打开相机
        val file = File(externalCacheDir, "_image.png")
        try {
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        /**进行版本的判断,因为在android7.0的时候,
         * 对共享文件追加了保护机制,面对这种情况我们可以使用FileProvider
         */
        val imageUri: Uri
        imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            FileProvider.getUriForFile(this, "cn.dorvemex.live.education" +
                    ".air.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            ALBUM_REQUEST_CODE -> {
                // A cancelled pick returns no data, so the method returns without uploading; the
                // result code is not checked in this branch.
                val uri = data?.data ?: return
                try {
                    val proj = arrayOf(MediaStore.Images.Media.DATA)
                    //好像是android多媒体数据库的封装接口
                    val cursor = contentResolver.query(uri, proj, null, null, null)
                    // use closes the cursor after reading the first row's DATA column, which holds
                    // the image's file path; any failure is caught below and nothing is uploaded.
                    val imgPath = cursor.use {
                        //移动到第一行
                        it.moveToFirst()
                        //最后根据索引值获取图片路径
                        it.getString(it.getColumnIndexOrThrow(proj[0]))
                    }
                    uploadByQiniu(File(imgPath))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // With EXTRA_OUTPUT the camera writes into the supplied file and returns no data, so
            // the result is read back from the fixed cache path.
            CAMERA_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                val path = File(externalCacheDir!!.path, "_image.png")
                uploadByQiniu(path)
            }
        }
    }


    /**
     * 上传到七牛云
     *
     * @param path 要上传的文件
     */
    private fun uploadByQiniu(path: File) {
        if (uploadManager == null) {
            val config = Configuration.Builder()
                    .zone(AppConf.uploadZone).useHttps(AppConf.uploadHttps)
                    .build()
            // 重用uploadManager。一般地，只需要创建一个uploadManager对象
            uploadManager = UploadManager(config)
        }
        // Without a token the upload is deferred; getToken fetches one and calls upload itself,
        // and the return prevents an upload with an empty token.
        if ("" == token) {
            getToken(path)
            return
        }
        upload(path)
    }

    /**
     * 上传
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun upload(file: File) {
        // The key is uid, time in milliseconds and "_img" joined by underscores, for example uid
        // 42 gives "42_1700000000000_img", so repeated uploads get distinct keys.
        uploadManager?.put(file, Personal.uid + "_" + System.currentTimeMillis() + "_img",
                token, object : UpCompletionHandler {
            override fun complete(key: String?, info: ResponseInfo?, res: JSONObject?) {
                //res包含hash、key等信息，具体字段取决于上传策略的设置
                runOnUiThread {
                    if (info?.isOK != true) {
                        // Clearing the token makes the next uploadByQiniu call request a new one
                        // before retrying.
                        token = ""
                        toast("上传失败，请重试")
                        return@runOnUiThread
                    }
                    val url = "$domain/$key"
                    // The URL and image name are placed inside single quotes in a JavaScript call
                    // on the page.
                    test_webview.loadUrl("javascript:setImgWithUpload('$url','$imgName')")
                }
            }
        }, null)
    }

    /**
     * 获取魔法钥匙Token
     */
    private fun getToken(file: File) {
        // The request runs on the io scheduler and is observed on the main thread. It is disposed
        // automatically at ON_DESTROY, so a late reply never reaches a destroyed activity.
        val uploadToken = TokenApis.server.uploadToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        uploadToken.autoDispose(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = { e ->
                    toast("请求失败，请重试")
                    e.printStackTrace()
                }, onNext = {
                    Timber.i("succ," + Gson().toJson(it))
                    token = it.uploadToken
                    domain = it.domain
                    upload(file)
                })
    }

    override fun onPause() {
        super.onPause()
        // pauseTimers affects every WebView in the process, so it is paired with resumeTimers in
        // onResume.
        test_webview.onPause()
        test_webview.pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        test_webview.resumeTimers()
        test_webview.onResume()
    }

    override fun onDestroy() {
        //上报统计数据
        val statsData = JSONObject()
        // Mirrors the page-start report from initStatistics with PAGE_START false. It is sent only
        // when a statistics title was set, and it includes the lesson ID when present.
        if (mCurrViewTitle == GONE) {
            statsData.put(Key.PAGE_NAME, Page.CREDIT_RANK)
        }else {
            statsData.put(Key.PAGE_NAME, mCurrViewTitle)
        }
        if (mCurrViewTitle.isNotEmpty()) {
            if (mLessonId.isNotEmpty()) {
                statsData.put(Key.PAGE_ID, mLessonId)
            }
            statsData.put(Key.PAGE_START, false)
            ClientStatisticsManager.onPage(this, statsData)
        }

        // Disposes the pending page-URL request before the WebView is released, so its callback
        // cannot load into a destroyed view.
        webviewUrlDisposable?.dispose()
        releaseWebViewRes()
        super.onDestroy()
    }

    /**
     * 释放Webview的资源
     */
    private fun releaseWebViewRes() {
        var webView: WebView? = null
        try {
            // The WebView is detached from its parent, stopped, cleared and switched to a blank
            // page before destroy, which must come last.
            if (test_webview != null) {
                webView = test_webview
                if (webView.parent != null) {
                    val viewParent = webView.parent as? ViewGroup
                    viewParent?.removeView(test_webview)
                }
                test_webview.stopLoading()
                webView.settings.javaScriptEnabled = false
                test_webview.clearHistory()
                test_webview.loadUrl("about:blank")
                test_webview.removeAllViews()
                test_webview.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 初始化
     */
    private fun initView() {
        // The on-screen back control steps back in page history and finishes the activity only
        // when there is no history left.
        webView_back.setOnClickListener {
            //返回后不再拦截内部返回
            if (test_webview.canGoBack()) {
                test_webview.goBack()
            } else {
                finish()
            }
        }
        // The page reaches this activity through the object registered under the name
        // "subjectdetail".
        test_webview.addJavascriptInterface(JavaScriptInterfaces(this),
                "subjectdetail")
        //用于进度条
        test_webview.webChromeClient = object: WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar only moves forward, so a lower value from a later load is ignored; for
                // example, 60 followed by 30 keeps 60.
                if (view_progress.getProgress() < newProgress) {
                    view_progress.setProgress(newProgress)
                }
            }
        }
        test_webview.webViewClient = object: WebViewClient() {
            // Payment URLs open OrderActivity instead of loading. URLs containing "upload-main" or
            // "/explain" on the current page's host get a uid query parameter appended, so
            // "/explain?a=1" becomes "/explain?a=1&uid=42". Returning true means the activity, not
            // the WebView, performs every navigation.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (isPay(url)) {
                    val intent = Intent(this@TestWebViewActivity, OrderActivity::class.java)
                    intent.putExtra("url", url)
                    startActivity(intent)
                } else {
                    if ((url.contains("upload-main") || url.contains("/explain")) &&
                            TextUtils.equals(Uri.parse(url).host, Uri.parse(view.url ?: "").host)) {
                        view.loadUrl(Uri.parse(url).buildUpon()
                                .appendQueryParameter("uid", "${Personal.uid}").build().toString())
                    } else {
                        view.loadUrl(url)
                    }
                }
                return true
            }
        }
        //拦截返回键，网页可后退时后退
        test_webview.setOnKeyListener { _, i, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK) {
                if (test_webview.canGoBack()) {
                    test_webview.goBack() //返回网页上一页·
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }
        //禁止Webview的长按事件
        test_webview.setOnLongClickListener { true }

        //重新设置策略
        val webSettings = test_webview.settings
        webSettings.domStorageEnabled = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = false
        webSettings.setSupportZoom(false)
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.allowFileAccess = true

        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.defaultZoom = WebSettings.ZoomDensity.FAR
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)

        webSettings.setAppCacheEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        // Compatibility mode lets an https page load some insecure subresources, such as images,
        // while other mixed content is still blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0后不允许同时加载http和https（MIXED_CONTENT_COMPATIBILITY_MODE）
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initData() {
        // Extras give the default URL and title; the deep-link branches below may replace them.
        var url = intent.getStringExtra(URL) ?: ""
        var title = intent.getStringExtra(TITLE) ?: ""
        // Clients, the JavaScript interface and the settings must be in place before any loadUrl
        // call below.
        initView()
        var data = intent.data
        val path = data?.path
        if (path != null) {
            when (path) {
                "/webview" -> {
                    // A URL cached by an earlier request is loaded directly. If none is cached, it
                    // is fetched and cached. An empty link or title, or a failed request, sends
                    // the user to MainActivity and closes this screen.
                    url = SPUtils.getSharedStringData(this, URL)
                    title = SPUtils.getSharedStringData(this, TITLE)
                    if (TextUtils.isEmpty(url)) {
                        webviewUrlDisposable = HomepageApis.server.getWebviewUrl()
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ webViewUrl ->
                                    url = webViewUrl.link
                                    title = webViewUrl.title
                                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
                                        AnkoInternals.internalStartActivity(this, MainActivity::class.java, arrayOf())
                                        finish()
                                    } else {
                                        webView_back.text = title
                                        test_webview.loadUrl(url)
                                        SPUtils.setSharedStringData(this@TestWebViewActivity, URL, url)
                                        SPUtils.setSharedStringData(this@TestWebViewActivity, TITLE, title)
                                        initStatistics(url, title)
                                    }
                                }
                                ) {
                                    AnkoInternals.internalStartActivity(this, MainActivity::class.java, arrayOf())
                                    finish()
                                }
                        return
                    }
                    webView_back.text = title
                    test_webview.loadUrl(url)
                    initStatistics(url, title)
                    return
                }
                "/course/lesson/studyreport" -> {
                    // The report URL is the base URL plus uid, lesson ID and name joined by plain
                    // concatenation, such as base + "ucid=42&lessonid=7&stuname=N".
                    data = intent.data
                    mLessonId = data?.getQueryParameter("lessonId") ?: ""
                    url = AppConf.getStudyReportUrl() + "ucid=" + Personal.uid +
                            "&lessonid=" + mLessonId + "&stuname=" + Personal.name
                    title = "学习报告"
                    webView_back.text = title
                    test_webview.loadUrl(url)
                    initStatistics(url, title)
                    return
                }
            }
        }
        //课程中心学习报告
        mLessonId = intent.getStringExtra(COURSE_ID) ?: ""
        if (mLessonId.isNotEmpty()) {
            url = AppConf.getStudyReportUrl() + "ucid=" + Personal.uid +
                    "&lessonid=" + mLessonId + "&stuname=" + Personal.name
            title = "学习报告"
            webView_back.text = title
            test_webview.loadUrl(url)

        }
        // An empty URL leaves nothing to show, so MainActivity opens and this activity finishes.
        if (url.isNotEmpty()) {
            webView_back.text = title
            test_webview.loadUrl(url)
        } else {
            AnkoInternals.internalStartActivity(this, MainActivity::class.java, arrayOf())
            finish()
        }
        initStatistics(url, title)
    }

    /**
     * The statistics name prefers EXTRA_TITLE and falls back to the page title. The GONE title
     * hides the bar and reports the credit-rank page. PAGE_ID is added only with a lesson ID, and
     * nothing is sent when the name is empty.
     */
    private fun initStatistics(url: String, title: String) {
        try {
            //初始化统计
            mCurrViewTitle = intent.getStringExtra(EXTRA_TITLE) ?: ""
            if (mCurrViewTitle.isNotEmpty()) {
                mCurrViewTitle = mCurrViewTitle
            }else {
                mCurrViewTitle = title
            }
            val statsData = JSONObject()
            if (title == GONE) {
                view_bar.visibility = View.GONE
                divide.visibility = View.GONE

                statsData.put(Key.PAGE_NAME, Page.CREDIT_RANK)
            }else {
                statsData.put(Key.PAGE_NAME, mCurrViewTitle)
            }
            if (mCurrViewTitle.isNotEmpty()) {
                if (mLessonId.isNotEmpty()) {
                    statsData.put(Key.PAGE_ID, mLessonId)
                }
                statsData.put(Key.PAGE_START, true)
                ClientStatisticsManager.onPage(this, statsData)
            }

        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Opens VideoActivity and passes the given URL under the "video_link" extra.
     */
    fun showVideo(url: String) {
        val intent = Intent(this, VideoActivity::class.java)
        intent.putExtra("video_link", url)
        startActivity(intent)
    }

    /**
     * 是否是支付的URL
     */
    private fun isPay(url: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        val host = uri.host
        val path = uri.path
        return TextUtils.equals("education", scheme) && TextUtils.equals("teacher-app.example",
                host) && TextUtils.equals("/order/course/pay", path)
    }

    override fun onBackPressed() {
        // While the study report is shown, the activity returns result code 4098 to its caller; it
        // is set before super.onBackPressed finishes the activity.
        if (webView_back.text.toString() == "学习报告") {
            setResult(4098)
        }
        super.onBackPressed()
    }
}
