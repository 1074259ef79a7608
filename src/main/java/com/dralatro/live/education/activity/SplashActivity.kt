/*
 * Shows the splash layout with a version label, then opens MainActivity 300 ms after each start
 * and closes itself. onStop cancels any pending post, so leaving early launches nothing.
 */
package com.dralatro.live.education.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dralatro.live.education.R
import org.jetbrains.anko.internals.AnkoInternals

class SplashActivity : AppCompatActivity() {

    private val handler = Handler()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        findViewById<TextView>(R.id.tv_app_version).text = "V1.1.0"
    }

    override fun onStart() {
        super.onStart()
        // Posting in onStart rather than onCreate means the post is scheduled again on returning
        // after onStop.
        handler.postDelayed({
            AnkoInternals.internalStartActivity(this, MainActivity::class.java, emptyArray())
            finish()
        },300)
    }

    override fun onStop() {
        super.onStop()
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
    }
}
