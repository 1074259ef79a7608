/*
 * Wraps the live-student server calls as RxJava Observables, taking identity from Personal's
 * token, uid and password. Uploading cached student info first reads an expiry value from another
 * app's shared preferences through a package context, and emits nothing when that app cannot be
 * resolved. Fetching cached info stores the emitted bean, so getCachedStudentInfo can return it
 * synchronously afterwards. The SMS settings are read and written the same way, with the flag sent
 * as an integer.
 */
package com.dralatro.live.education.model

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import com.dralatro.live.education.apis.CachedUserApis
import com.dralatro.live.education.apis.LiveApis
import com.dralatro.live.education.apis.SmsApi
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.CachedStudentBean
import com.dralatro.live.education.data.StudentSmsBean
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.feature.ILiveStudentModel

import io.reactivex.Observable

import org.jetbrains.anko.AnkoLogger

import timber.log.Timber

class LiveStudentModel(
        context: Context
) : Model(context), ILiveStudentModel, AnkoLogger {
    /**
     * Holds the last bean emitted by fetchCachedStudentInfo; it is null until a fetch emits and is
     * never cleared here.
     */
    private var cachedStudentInfo: CachedStudentBean? = null
    /**
     * When getIMTokenExpired returns null the result completes at once without any server call;
     * otherwise it sends token, expiry value, uid and password in that order.
     */
    override fun uploadCachedStudentInfo(): Observable<Unit> {
        val tokenExpired = getIMTokenExpired()
        timber.log.Timber.d("onStudentChanged uploadCachedStudentInfo tokenExpired="+tokenExpired)
        return if (tokenExpired == null) {
            timber.log.Timber.d("onStudentChanged uploadCachedStudentInfo tokenExpired == null")
            Observable.empty()
        } else {
            timber.log.Timber.d("onStudentChanged uploadCachedStudentInfo tokenExpired !!!!!!!!!!!!! null")
            CachedUserApis.server.uploadStudentInfo(
                    Personal.token,
                    tokenExpired,
                    Personal.uid,
                    Personal.password
            ).concatData()
        }
    }

    override fun recordCachedStudentInfo(): Observable<Unit> {
        return LiveApis.server.recordCachedStudentInfo(Personal.uid.toInt())
                .concatData()
    }

    /**
     * The field is updated in doOnNext, so nothing is cached until someone subscribes and an item
     * arrives; an error leaves the previous value in place.
     */
    override fun fetchCachedStudentInfo(): Observable<CachedStudentBean> {
        return LiveApis.server.getCachedStudentInfo(Personal.uid.toInt())
                .concatData()
                .doOnNext {
                    cachedStudentInfo = it
                }
    }

    override fun getCachedStudentInfo(): CachedStudentBean? {
        return cachedStudentInfo
    }


    override fun getStudentSmsSetting(): Observable<StudentSmsBean> {
        return SmsApi.SERVER.getStudentSmsSettings(Personal.uid)
                .concatData()
    }

    override fun updateStudentSmsSetting(enable: Boolean): Observable<Unit> {
        // The server takes the flag as an integer: true becomes 1 and false becomes 0.
        return SmsApi.SERVER.updateStudentSmsSettings(Personal.uid, if (enable) 1 else 0)
                .concatData()
    }

    /**
     * Returns null only when PERSONAL_CENTER_PKG cannot be resolved on the device.
     */
    private fun getIMTokenExpired(): String? {
        try {
            val context = this.context
            // Throws NameNotFoundException if that package is not installed; it is caught below
            // and turned into null.
            val createPackageContext = context.createPackageContext(
                    PERSONAL_CENTER_PKG,
                    Context.CONTEXT_IGNORE_SECURITY
            )
            val sp = createPackageContext.getSharedPreferences(
                    "imInfo",
                    Context.MODE_WORLD_READABLE or Context.MODE_MULTI_PROCESS
            )
            // A missing key returns the default value instead of null, so only the exception path
            // makes uploadCachedStudentInfo skip the upload.
            val tokenExpire = sp.getString("time_out", "")
            // Logging depends on the AnkoLogger tag being loggable at DEBUG, so the value is not
            // printed by default.
            if (Log.isLoggable(loggerTag, Log.DEBUG)) {
                Log.d(loggerTag, "tokenExpire: $tokenExpire")
            }
            return tokenExpire
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    companion object {
        /**
         * 个人中心的包名
         */
        val PERSONAL_CENTER_PKG = "com.dralatro.personalsetting"
    }
}
