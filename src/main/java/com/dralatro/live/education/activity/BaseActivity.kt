/*
 * Base activity that tracks the current student and, when that changes, notifies itself, its
 * fragments and local-broadcast listeners. It also forwards connectivity and permission results to
 * hooks that subclasses can override. On each resume it takes the student from either the Personal
 * login or the e-bag cache, registers a connectivity receiver that onPause unregisters, and asks
 * for storage write access. The student id lives in the companion object, so every subclass shares
 * it and only the first activity to resume after a change sees the difference.
 */
package com.dralatro.live.education.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.ConnectivityManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.fragment.BaseFragment
import com.dralatro.live.education.module.ebag.controller.EbagSyncActivity
import com.dralatro.live.education.module.ebag.util.EBagCheckHelper
import com.dralatro.live.education.module.ebag.util.EbagCacheHelper
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.mq.LiveCmd
import com.dralatro.live.education.widget.LiveAlertDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tendcloud.tenddata.TCAgent

import org.jetbrains.anko.startActivity

import timber.log.Timber

@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity() {

    // finishes the activity when storage access is refused
    @SuppressLint("CheckResult")
    private fun checkPermission() {
        // Runs on every resume; when access is already granted RxPermissions emits true at once
        // and the activity stays open.
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { result ->
                    if (!result) {
                        finish()
                    }
                }
    }

    override fun onResume() {
        super.onResume()
        // tag is the simple class name, so page start and end events pair up per subclass.
        TCAgent.onPageStart(applicationContext, tag)
        isPaused = false
        if (EBagCheckHelper.isUsePersonal(this)) {
            // updateUserInfoChecked() is evaluated first and, when true, forces the notification
            // even if the uid matches. Example: with studentId 5 and a logged-in uid of 7,
            // studentId becomes 7; the next activity to resume sees 7 == 7 and skips this block.
            if (Personal.updateUserInfoChecked() || (Personal.isLogged && Personal.uid.toInt() != studentId)) {
                studentId = Personal.uid.toInt()
                onStudentChanged(studentId)
                // Only fragments held directly by this manager that extend BaseFragment are told;
                // their child fragments are not reached here.
                supportFragmentManager.fragments.forEach { fragment ->
                    (fragment as? BaseFragment)?.apply {
                        onStudentChanged(studentId)
                    }
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("cn.dorvemex.live.education.action.USER_CHANGED"))
            }
        } else {
            if (EBagCheckHelper.checkEBagAccountChanged(this)) {
                Timber.d("BaseActivity 电子书包 账号切换")
                // Reset to 0 so that the next activity to resume after the sync reloads the id
                // from the cache through the branch below.
                studentId = 0
                startActivity<EbagSyncActivity>()
                // The receiver registration below still runs before the activity closes, and
                // onPause still follows, so register and unregister stay balanced.
                finish()
            } else if (studentId == 0) {
                val id = EbagCacheHelper.getEbagInfo(this).student_id.toInt()
                Timber.d("BaseActivity 电子书包 账号初始化 id = $id")
                studentId = id
                onStudentChanged(studentId)
                supportFragmentManager.fragments.forEach { fragment ->
                    (fragment as? BaseFragment)?.apply {
                        onStudentChanged(studentId)
                    }
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("cn.dorvemex.live.education.action.USER_CHANGED"))
            }
        }
        // Must stay paired with onPause: unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(mConnectivityBroadcast, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        checkPermission()
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(applicationContext, tag)
        isPaused = true
        unregisterReceiver(mConnectivityBroadcast)
    }

    // runs the block only the first time the token is seen
    fun dispatchOnce(onceToken: String, block: () -> Unit) {
        // onceLocker is the Unit object, a single instance, so every BaseActivity locks the same
        // monitor. onceStore belongs to each instance, so a token fires once per activity object,
        // and the block runs while the lock is held.
        synchronized(onceLocker) {
            if (!onceStore.containsKey(onceToken)) {
                // The token is recorded before the block runs, so a block that throws is not
                // retried.
                onceStore[onceToken] = Unit
                block()
            }
        }
    }

    val tag: String
        get() = javaClass.simpleName

    /**
     * The default reaction records the login for statistics and calls syncUserInfo; overrides
     * should call super to keep that behaviour.
     */
    protected open fun onStudentChanged(ucid: Int) {
        ClientStatisticsManager.onLogin(this)
        syncUserInfo()
    }

    protected open fun onConnectivityChanged(info: NetworkInfo) {
        if (info.type == ConnectivityManager.TYPE_WIFI) {
            // Other network types leave the dialog as it is.
            mobileDataDialog?.dismiss()
        }
    }

    protected open fun onAMQPServiceConnected() {}

    protected open fun onCourseStateChanged(msg: LiveCmd) {}

    @SuppressLint("CheckResult")
    private fun syncUserInfo() {
    }

    var mobileDataDialog: LiveAlertDialog? = null

    // process lock once
    private val onceLocker = Unit
    private val onceStore: HashMap<String, Unit> by lazy { HashMap<String, Unit>() }

    /**
     * Created on first use; it posts to the main thread whichever thread calls it.
     */
    protected val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    // pause flag
    protected var isPaused: Boolean = false
        private set

    private val mConnectivityBroadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // The helper can return null, in which case no hook is called.
                ConnectivityManagerCompat.getNetworkInfoFromBroadcast(connectivityManager, intent)?.let { onConnectivityChanged(it) }
            }
        }
    }

    companion object {
        /**
         * Shared by every BaseActivity subclass; 0 means no student has been loaded yet.
         */
        @JvmStatic
        protected var studentId: Int = 0

    }

    /**
     * Holds only the latest listener; a second request made before the first is answered replaces
     * it, so the earlier caller gets no result.
     */
    var onPermissionApplyListener: OnPermissionApplyListener? = null

    fun onPermissionRequests(permission: String, onBooleanListener: OnPermissionApplyListener) {
        this.onPermissionApplyListener = onBooleanListener
        // A permission that is already granted is answered with true synchronously, with no system
        // dialog.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Both branches send the same request with code 1, and the answer arrives in
            // onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, arrayOf(permission), 1)
            } else {
                ActivityCompat.requestPermissions(this,
                        arrayOf(permission),
                        1)
            }
        } else {
            onPermissionApplyListener?.onApply(true)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val doSomething: () -> Unit = {
            when (requestCode) {
                1 -> {

                    // An empty grantResults, as when the request is interrupted, counts as
                    // refused; only the first entry is checked, matching the single permission
                    // requested.
                    if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        onPermissionApplyListener?.onApply(true)
                    } else {
                        onPermissionApplyListener?.onApply(false)
                    }

                }
            }
            Unit
        }.apply {
            // For code 1 the result is handled here and the method returns, so super is skipped;
            // any other code falls through to super.
            when (requestCode) {
                1 -> {
                    this.invoke()
                    return
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
