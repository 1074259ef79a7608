/*
 * Exposes navigation actions to JavaScript in a WebView: each annotated method turns a page call
 * into an app action. Some methods dispatch named routes through IDManager, and others start
 * course or lesson activities with the passed id. Calls that need TestWebViewActivity features do
 * nothing unless the held context is that activity.
 */
package com.dralatro.live.education.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.IDManager
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.util.isFastDoubleClick

import org.jetbrains.anko.internals.AnkoInternals

class JavaScriptInterfaces(var context: Context) {

    /**
     * This is a member function, not a secondary constructor. It only reassigns context, which the
     * primary constructor already sets.
     */
    fun JavaScriptInterfaces(context: Context) {
        this.context = context
    }

    @JavascriptInterface
    fun toCommunity() {
        IDManager.dispatch(context, "community")
    }

    @JavascriptInterface
    fun toCreditStore() {
        // The bundle marks the store route as opened from the native app.
        IDManager.dispatch(context,
                "store", Bundle().apply {
                    putBoolean("is_native_app", true)
                    putString("store_url", "")
                    putString("store_title", "")
                })
    }


    @JavascriptInterface
    fun toSubjectDetail(courseId: String) {
        val intent = Intent(context, CourseDetailActivity::class.java)
        // Uses the key that CourseDetailActivity checks first when reading its id.
        intent.putExtra("courseId", courseId)
        context.startActivity(intent)
    }

    @JavascriptInterface
    fun toClassCase(lessonId: String) {
        val intent = Intent(context, ClassCaseActivity::class.java)
        intent.putExtra("lessonId", lessonId)
        context.startActivity(intent)
    }

    @JavascriptInterface
    fun finishView() {
        if (context is TestWebViewActivity)
            (context as TestWebViewActivity).finish()
    }

    @JavascriptInterface
    fun getImageType(isCamera: Boolean, imgName: String) {
        // isCamera chooses between capturing with the camera and picking from storage; imgName is
        // passed on unchanged in both cases.
        if (isCamera) {
            if (context is TestWebViewActivity)
                (context as TestWebViewActivity).getFileWithCamera(imgName)
        } else {
            if (context is TestWebViewActivity)
                (context as TestWebViewActivity).getfileWithMemory(imgName)
        }
    }

    @JavascriptInterface
    fun showVideo(url: String) {
        if (context is TestWebViewActivity)
            (context as TestWebViewActivity).showVideo(url)
    }

    @JavascriptInterface
    fun toCreditRankView() {
        // Ignored on rapid repeated taps and for logged-out users. The URL is creditRankUrl
        // followed by "uid=" and the user id, and "GONE" is sent as the title extra.
        if (!isFastDoubleClick() && Personal.isLogged) {
            val url = AppConf.creditRankUrl + "uid=" + Personal.uid
            context.startActivity(AnkoInternals.createIntent(context, TestWebViewActivity::class.java,
                    arrayOf("url" to url, "title" to "GONE")))
        }
    }
}
