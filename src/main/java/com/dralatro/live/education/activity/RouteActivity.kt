/*
 * Routes a deep-link URI to a screen, using its path and its lessonId and courseId query
 * parameters. Only the replay-live path is handled; it asks the server for the lesson's live
 * status and hands off through IDManager to "live", "replay" or "course". The activity finishes
 * itself whether the route is handled, rejected or fails.
 */
package com.dralatro.live.education.activity

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.dralatro.live.education.IDManager
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.LiveApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.widget.PrettyLoadingView
import com.dralatro.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RouteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route)
        // A missing or empty path closes the activity without dispatching.
        if (intent?.data?.path == null || intent?.data?.path!!.isEmpty()) {
            finish()
        } else {
            dispatch(intent?.data)
        }
    }

    fun dispatch(uri: Uri?) {
        // Missing parameters become "", so the emptiness check in requestLessonStatus covers both
        // absent and blank ids.
        val lessonId = uri?.getQueryParameter("lessonId")?: ""
        val courseId = uri?.getQueryParameter("courseId")?: ""
        // The match is on the path alone, so ".../replaylive?lessonId=12" matches with lessonId
        // "12".
        when(uri?.path){
            "/course/lesson/replaylive"  -> requestLessonStatus(lessonId, courseId)
            else -> finish()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestLessonStatus(lessonId: String, courseId: String){
        if (lessonId.isNotEmpty()){
            // The request runs on io threads, and results come back on the main thread because the
            // callbacks touch views and start activities.
            LiveApis.server.requestLessonLiveStatus(Personal.uid, lessonId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { findViewById<PrettyLoadingView>(R.id.view_loading).visibility = View.VISIBLE  }
                .subscribe(
                    { lessonStatus ->
                        when{
                            // Living takes priority over has_replay; for example, a lesson with
                            // both flags set goes to "live".
                            lessonStatus.living -> IDManager.dispatch(this, "live", Bundle().apply { putString("lessonId", lessonId) })
                            lessonStatus.has_replay -> IDManager.dispatch(this, "replay", Bundle().apply { putString("lessonId", lessonId) })
                            else -> IDManager.dispatch(this, "course", Bundle().apply { putString("courseId", courseId) })
                        }
                        finish()
                    }, { throwable ->
                    finish()
                    // The toast still uses this activity as its context after finish() has been
                    // called.
                    ToastUtil.showToast(this, "网络异常，请检查网络设置")
                    throwable.printStackTrace()
                }
                )
        }else finish()
    }
}
