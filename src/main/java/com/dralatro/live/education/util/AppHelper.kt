/*
 * Gathers app-wide Android helpers that check whether the app's process is in the foreground,
 * whether overlays may be drawn, and whether the active network is mobile data. The navigation
 * helpers use that mobile-data check to choose between opening live or replay screens at once and
 * first showing a LiveAlertDialog whose positive button opens them. Other helpers start an
 * activity in another package, tell whether the current process is a given service's own separate
 * process, and hash text to hex MD5. The only shared state is the cached foreground flag, set only
 * by updateAppForegroundState.
 */
package com.dralatro.live.education.util

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.dralatro.live.education.R
import com.dralatro.live.education.activity.CourseDetailActivity
import com.dralatro.live.education.activity.LiveActivity
import com.dralatro.live.education.module.replay.ReplayActivity
import com.dralatro.live.education.widget.LiveAlertDialog
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.jetbrains.anko.internals.AnkoInternals
import timber.log.Timber

object AppHelper {

    /**
     * Cached result of the last updateAppForegroundState call; anyone can read it, but only this
     * object sets it, so it can be stale until that method runs again.
     */
    var appInForeground = false
        private set
    var appForegroundRealtime = 0L

    @Suppress("DEPRECATION")
    fun isAppInForeground(context: Context, packageName: String): Boolean {
        // Takes the first running process whose name equals packageName; a missing
        // ActivityManager, a null list or no match all give null, which the next step turns into
        // false.
        val myRunning = (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                ?.runningAppProcesses
                ?.firstOrNull { it.processName == packageName }

        return myRunning?.let {
            // Only IMPORTANCE_FOREGROUND counts, so visible or service importance levels give
            // false.
            it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }

    /**
     * Refreshes the cached flag for this app's own package and returns the new value.
     */
    fun updateAppForegroundState(context: Context): Boolean {
        appInForeground = isAppInForeground(context, context.packageName)
        return appInForeground
    }

    /**
     * Below API 23 (M) overlay permission is granted at install time, so true is returned without
     * asking.
     */
    fun canDrawOverlay(context: Context): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(context)
            } else {
                true
            }

    /**
     * Compares the legacy network type of the active network; with no active network the left side
     * is null and the result is false.
     */
    fun isUsingMobileData(context: Context): Boolean =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    .activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE

    /**
     * On mobile data the shown dialog is returned so the caller can dismiss it; otherwise the live
     * screen starts at once and null is returned. The negative button only closes the dialog.
     */
    fun goToLiveScene(activity: Activity, courseId: String? = null, lessonId: String): LiveAlertDialog? {
        if (isUsingMobileData(activity)) {
            val builder = LiveAlertDialog.Builder(activity)
            builder.setMessage(activity.getString(R.string.connectivity_mobile_live))
            builder.setPositiveText(activity.getString(R.string.continue_using_mobile_data))
            builder.setOnPositive { enterLive(activity, courseId, lessonId) }
            builder.setNegativeText(activity.getString(R.string.leave))
            return builder.show()
        } else {
            enterLive(activity, courseId, lessonId)
        }
        return null
    }

    private fun enterLive(activity: Activity, courseId: String?, lessonId: String) {
        val intentList = ArrayList<Intent>()
        // A one-element list is passed to startActivities, so a single new screen is pushed.
        intentList.add(AnkoInternals.createIntent(activity, LiveActivity::class.java,
                arrayOf(LiveActivity.EXTRA_COURSE_ID to lessonId)))
        activity.startActivities(intentList.toTypedArray())
    }

    /**
     * Same flow as goToLiveScene but for replays; the direct path returns null.
     */
    fun goToReplayScene(activity: Activity, courseId: String? = null, lessonId: String): LiveAlertDialog? {
        if (isUsingMobileData(activity)) {
            val builder = LiveAlertDialog.Builder(activity)
            builder.setMessage(activity.getString(R.string.connectivity_mobile_reply))
            builder.setPositiveText(activity.getString(R.string.continue_using_mobile_data))
            builder.setOnPositive { enterReply(activity, courseId, lessonId) }
            builder.setNegativeText(activity.getString(R.string.leave))
            return builder.show()
        } else {
            enterReply(activity, courseId, lessonId)
        }
        return null
    }

    private fun enterReply(activity: Activity, courseId: String?, lessonId: String) {
        val intentList = ArrayList<Intent>()
        // A non-empty courseId puts the course detail screen first in the list, so startActivities
        // stacks it under the replay and Back from the replay lands on the course; a null or empty
        // courseId gives only the replay.
        if (!TextUtils.isEmpty(courseId)) {
            intentList.add(AnkoInternals.createIntent(activity, CourseDetailActivity::class.java,
                    arrayOf("courseId" to courseId)))
        }
        intentList.add(AnkoInternals.createIntent(activity, ReplayActivity::class.java,
                arrayOf(ReplayActivity.EXTRA_LESSON to lessonId)))
        activity.startActivities(intentList.toTypedArray())
    }

    /**
     * resultCode is used as the request code for startActivityForResult, so the caller's
     * onActivityResult receives it there.
     */
    fun goToReplaySceneForResult(activity: Activity, lessonId: String, resultCode: Int): LiveAlertDialog? {
        if (isUsingMobileData(activity)) {
            val builder = LiveAlertDialog.Builder(activity)
            builder.setMessage(activity.getString(R.string.connectivity_mobile_reply))
            builder.setPositiveText(activity.getString(R.string.continue_using_mobile_data))
            builder.setOnPositive { enterReply(activity, lessonId, resultCode) }
            builder.setNegativeText(activity.getString(R.string.leave))
            return builder.show()
        } else {
            enterReply(activity, lessonId, resultCode)
        }
        return null
    }

    /**
     * This overload is picked by the Int third argument; it starts ReplayActivity for a result
     * with no course screen beneath it.
     */
    private fun enterReply(activity: Activity, lessonId: String, resultCode: Int) {
        activity.startActivityForResult(AnkoInternals.createIntent(activity, ReplayActivity::class.java,
                arrayOf(ReplayActivity.EXTRA_LESSON to lessonId)), resultCode)
    }

    /**
     * Opens a fixed activity in another application package by explicit component, passing the
     * user and room names as extras.
     */
    fun startRtnDemo(context: Context, username: String, roomName: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.component = ComponentName("com.qiniu.droid.rtc.demo",
                "com.qiniu.droid.rtc.demo.activity.EducationActivity")
        intent.putExtra("username", username)
        intent.putExtra("room_name", roomName)
        try {
            ContextCompat.startActivity(context, intent, null)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "此平板无外教连麦功能", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true if the current process is the process the given service is declared to run in,
     * and that process is not the application's main process.
     */
    fun isInServiceProcess(context: Context, serviceClass: Class<out Service>): Boolean {
        val packageManager = context.packageManager
        val packageInfo: PackageInfo
        try {
            packageInfo = packageManager.getPackageInfo(context.packageName,
                    PackageManager.GET_SERVICES)
        } catch (e: Exception) {
            Timber.d(e, "Could not get package info for %s", context.packageName)
            return false
        }

        // Process name of the application as a whole, treated as the main process in the
        // comparison below.
        val mainProcess = packageInfo.applicationInfo.processName

        val component = ComponentName(context, serviceClass)
        val serviceInfo: ServiceInfo
        try {
            // GET_DISABLED_COMPONENTS lets the lookup succeed even when the service is disabled.
            serviceInfo = packageManager.getServiceInfo(component, PackageManager.GET_DISABLED_COMPONENTS)
        } catch (ignored: PackageManager.NameNotFoundException) {
            return false
        }

        // A service that shares the main process has no separate process, so the answer is false.
        if (serviceInfo.processName == mainProcess) {
            Timber.d("Did not expect service %s to run in main process %s", serviceClass, mainProcess)
            return false
        }

        val myPid = Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        @Suppress("DEPRECATION")
        val myProcess: ActivityManager.RunningAppProcessInfo?
        try {
            // The running-process list may be null or the call may throw SecurityException; both
            // end in false.
            myProcess = manager.runningAppProcesses?.firstOrNull { it.pid == myPid }
        } catch (e: SecurityException) {
            Timber.d(e, "Could not get running app processes")
            return false
        }

        if (myProcess == null) {
            Timber.d("Could not find running process for %d", myPid)
            return false
        }

        // True only when the process that owns this pid has exactly the process name declared for
        // the service.
        return myProcess.processName == serviceInfo.processName
    }

    /**
     * Returns the digest as lowercase hex with two characters per byte, which is 32 characters for
     * MD5's 16 bytes.
     */
    fun md5(text: String): String {
        var hash = ""
        try {
            // Create MD5 Hash
            val digest = MessageDigest
                    .getInstance("MD5")
            // Kotlin's toByteArray encodes as UTF-8 by default, so the same text always hashes the
            // same way.
            digest.update(text.toByteArray())
            val messageDigest = digest.digest()

            // Create Hex String
            val hexString = StringBuffer()
            for (i in messageDigest.indices) {
                // Masking with 0xFF maps a signed byte into 0..255, so byte -1 becomes 255 and
                // then "ff"; without the mask toHexString would give "ffffffff".
                var h = Integer.toHexString(0xFF and messageDigest[i].toInt())
                // Single-digit values get a leading zero, so byte 10 gives "0a" instead of "a",
                // keeping every byte two characters wide.
                if (h.length < 2) {
                    h = "0$h"
                }
                hexString.append(h)
            }
            hash = hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return hash
    }
}
