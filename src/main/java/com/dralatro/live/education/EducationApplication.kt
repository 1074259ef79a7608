/*
 * Sets up process-wide state when the app starts and keeps it in the companion so code without a
 * context can reach it. onCreate records the screen density, plants a debug Timber tree and opens
 * the statistics database, keeping its DaoSession. It registers the loading, empty and error page
 * states with LoadSir, with loading as the default. It then listens for local user-change
 * broadcasts.
 */
package com.dralatro.live.education

import android.app.Application
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dralatro.live.education.database.DaoMaster
import com.dralatro.live.education.database.DaoSession
import com.dralatro.live.education.util.EmptyCallback
import com.dralatro.live.education.util.ErrorCallback
import com.dralatro.live.education.util.LoadingCallback
import com.dralatro.live.education.util.UserChangeReceiver
import com.dralatro.singsoundlib.SingSoundEngine
import com.kingja.loadsir.core.LoadSir

import timber.log.Timber

class EducationApplication : Application() {

    /** True when the device's own push service is used instead of MiPush. */
    var hasSystemPush: Boolean = false

    override fun onCreate() {
        // Assigned before anything else so every later step can read INSTANCE; because it is
        // lateinit, reading it before onCreate throws.
        INSTANCE = this
        super.onCreate()
        density = resources.displayMetrics.density
        Timber.plant(Timber.DebugTree())
        // DevOpenHelper drops and recreates every table when SCHEMA_VERSION rises, so stored
        // statistics do not survive a schema upgrade.
        daoSession = DaoMaster(DaoMaster.DevOpenHelper(this, DB_NAME).writableDb).newSession()
        LoadSir.beginBuilder()
                .addCallback(LoadingCallback())
                .addCallback(EmptyCallback())
                .addCallback(ErrorCallback())
                .setDefaultCallback(LoadingCallback::class.java)
                .commit()
        LocalBroadcastManager.getInstance(this).registerReceiver(UserChangeReceiver(),
                IntentFilter("cn.dorvemex.live.education.action.USER_CHANGED"))
    }

    companion object {
        private const val DB_NAME = "statistics.db"

        lateinit var INSTANCE: EducationApplication

        var density: Float = 1f

        /**
         * Stays null until onCreate has opened the database.
         */
        var daoSession: DaoSession? = null

        /** Speech scoring; LiveActivity and the exercise presenters start it once recording is allowed. */
        val singSoundEngine = SingSoundEngine()
    }
}
