/*
 * Base screen for logged-in users: it binds the message-queue service for the activity's lifetime,
 * asks for privacy consent, and then offers course recommendations. It also refreshes the cached
 * grade, subject and label lists and the user type whenever the student changes or the network
 * reconnects. onCreate runs the bind, then the privacy check, then the recommendation check. The
 * recommendation check only proceeds once the current uid is in the comma-separated privacy
 * preference, which is why agreeing runs it again. Subclasses get results through
 * onUserTypeChanged and onLessonSuspendChanged, and the back key sends the task to the background
 * instead of finishing.
 */
package com.dralatro.live.education.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.net.NetworkInfo
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent

import com.dralatro.live.education.apis.CourseCenterApi
import com.dralatro.live.education.apis.LiveApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.CachedStudentBean
import com.dralatro.live.education.data.GradeSubjectLabel
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.module.credit.wedget.CourseRecommendDialog
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.mq.AMQPService
import com.dralatro.live.education.mq.LiveCmd
import com.dralatro.live.education.util.Preference
import com.dralatro.live.education.util.gson
import com.dralatro.live.education.widget.PrivacyProtocolDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.intentFor

abstract class BaseMainActivity : BaseActivity(), PrivacyProtocolDialog.PrivacyProtocolListener {
    /**
     * Set when the service connects and cleared when it disconnects; until binding completes it is
     * null, so onStudentChanged skips setStudentId.
     */
    private var mAMQPService: AMQPService? = null
    private var grades: Preference<String> = Preference.grades(this)
    private var subjects: Preference<String> = Preference.subjects(this)
    private var labels: Preference<String> = Preference.labels(this)
    /**
     * Both preferences hold comma-separated uids. A uid in recommend means that user's
     * recommendation is already cached, and a uid in privacy means that user has agreed.
     */
    private val recommend: Preference<String> = Preference.recommend(this)
    private val privacy: Preference<String> = Preference.privacy(this)
    private var mRecommendDialog: CourseRecommendDialog? = null
    private var mPrivacyProtocolDialog: PrivacyProtocolDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindAMQPService()
        checkPrivacyProtocol()
        checkCourseRecommend()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindAMQPService()
        // unbindService does not call onServiceDisconnected, so mAMQPService still holds the
        // service here and the listener can be removed.
        mMessageQueueServiceConn.cleanup()
    }

    override fun onStudentChanged(ucid: Int) {
        super.onStudentChanged(ucid)
        mAMQPService?.setStudentId(ucid)
        requestUserTYpe()
        requestGradeSubjectLabel()
    }

    override fun onConnectivityChanged(info: NetworkInfo) {
        super.onConnectivityChanged(info)
        // Only a connected state triggers a refresh; loss of connectivity is ignored.
        if (info.isConnected) {
            requestUserTYpe()
            requestGradeSubjectLabel()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestGradeSubjectLabel() {
        if (!Personal.isLogged) {
            return
        }
        CourseCenterApi.getGrades()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<GradeSubjectLabel> {
                    // Preferences are overwritten only on a success code, so a failed response or
                    // an error keeps the previously cached JSON.
                    if (ApiUtils.success(it.F_responseNo)) {
                        grades.value = gson.toJson(it.grades)
                        subjects.value = gson.toJson(it.subjects)
                        labels.value = gson.toJson(it.labels)
                    }
                }, Consumer<Throwable> {
                    it.printStackTrace()
                }
                )
    }

    private fun checkCourseRecommend() {
        if (!Personal.isLogged) {
            //处于未登录状态，不显示课程推荐。
            return
        } else {
            // Matching is by whole list element: for privacy "12,34", uid "34" passes but uid "3"
            // does not.
            if (privacy.value == null || !privacy.value!!.split(",").contains(Personal.uid)) {
                //用户同意了隐私政策后才进行课程推荐。
                return
            }
        }

        // The isNotEmpty check matters because splitting an empty string gives one empty element
        // rather than no elements.
        if (recommend.value != null && recommend.value!!.isNotEmpty() &&
                recommend.value!!.split(",").contains(Personal.uid)) {
            //该用户的课程推荐结果已经有缓存,不需要再次推荐.
            return
        }

        // The dialog is built once and reused by later checks, such as the one triggered by
        // onPrivacyAgree.
        if (mRecommendDialog == null) {
            mRecommendDialog = CourseRecommendDialog.Builder(this).build()
        }
        mRecommendDialog?.apply {
            requestCourseRecommend()
        }
    }

    private fun checkPrivacyProtocol() {
        if (!Personal.isLogged) {
            //处于未登录状态，不显示隐私协议。
            return
        }

        if (privacy.value != null && privacy.value!!.isNotEmpty() &&
                privacy.value!!.split(",").contains(Personal.uid)) {
            //该用户已经同意过隐私协议,不需要再次确认.
            return
        }

        if (mPrivacyProtocolDialog == null) {
            mPrivacyProtocolDialog = PrivacyProtocolDialog.Builder(this, this).build()
        }
        mPrivacyProtocolDialog?.apply {
            checkPrivacyProtocol()
        }
    }

    /**
     * Declining the protocol closes this activity.
     */
    override fun onPrivacyDisagree() {
        finish()
    }

    /**
     * This runs the recommendation check again, which goes ahead only if the privacy preference
     * contains the uid by this point.
     */
    override fun onPrivacyAgree() {
        checkCourseRecommend()
    }

    @SuppressLint("CheckResult")
    private fun requestUserTYpe() {
        if (!Personal.isLogged) {
            return
        }
        // F_test from the cached student info is forwarded to subclasses as the user type.
        LiveApis.server.getCachedStudentInfo(Personal.uid.toInt())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .concatData()
                .subscribe(
                        Consumer<CachedStudentBean> {
                            onUserTypeChanged(it.F_test)
                        }, Consumer<Throwable> {
                    it.printStackTrace()
                })
    }

    protected open fun onUserTypeChanged(type: Int) {}

    private fun bindAMQPService() {
        bindService(intentFor<AMQPService>(), mMessageQueueServiceConn, Context.BIND_AUTO_CREATE)
    }

    private fun unbindAMQPService() {
        try {
            unbindService(mMessageQueueServiceConn)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The back key is consumed, so the activity is not finished and the service binding stays in
     * place.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    /**
     * Property initializers run during construction, so this connection already exists when
     * onCreate binds with it.
     */
    private val mMessageQueueServiceConn = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            mAMQPService = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // This is a safe cast: a binder of another type leaves mAMQPService null, but
            // onAMQPServiceConnected is still called.
            mAMQPService = (service as? AMQPService.MessageQueueServiceBinder)?.service?.apply {
                setStudentId(Personal.uid.toInt())
                addAMQPServiceListener(mAMQPServiceListener)
            }
            this@BaseMainActivity.onAMQPServiceConnected()
        }

        private val mAMQPServiceListener = object : AMQPService.AMQPServiceStub() {
            override fun onLessonSuspendChanged(title: String, content: String) {
                // The callback is posted through mHandler rather than calling the subclass hook
                // directly from the service's calling thread.
                mHandler.post { this@BaseMainActivity.onLessonSuspendChanged(title, content) }
            }

            override fun onNewCourseState(message: LiveCmd) {

            }
        }

        // This detaches only this connection's listener; it does nothing if the service never
        // connected or has disconnected.
        fun cleanup() {
            mAMQPService?.apply { removeAMQPServiceListener(mAMQPServiceListener) }
        }
    }

    /**
     * This is an empty default; subclasses override it to react to lesson-suspend messages.
     */
    protected open fun onLessonSuspendChanged(title: String, content: String) {

    }
}
