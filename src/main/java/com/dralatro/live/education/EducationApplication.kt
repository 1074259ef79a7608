package com.dralatro.live.education

import android.app.Application

import com.dralatro.live.education.database.DaoMaster
import com.dralatro.live.education.database.DaoSession

import timber.log.Timber

class EducationApplication : Application() {

    /** True when the device's own push service is used instead of MiPush. */
    var hasSystemPush: Boolean = false

    override fun onCreate() {
        INSTANCE = this
        super.onCreate()
        density = resources.displayMetrics.density
        Timber.plant(Timber.DebugTree())
        daoSession = DaoMaster(DaoMaster.DevOpenHelper(this, DB_NAME).writableDb).newSession()
    }

    companion object {
        private const val DB_NAME = "statistics.db"

        lateinit var INSTANCE: EducationApplication

        var density: Float = 1f

        var daoSession: DaoSession? = null
    }
}
