/*
 * Shows the e-bag sync screen, starting the student-id lookup on creation and switching between
 * loading, error and network-error layouts as EbagDataManager reports back. Success opens
 * MainActivity and closes this screen. Payment and login failures show a message with a button
 * that launches the e-bag app, and a network failure shows a tappable layout that retries the
 * lookup. reset hides all three layouts, so each handler calls it before making one visible.
 */
package com.dralatro.live.education.module.ebag.controller

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.dralatro.live.education.R
import com.dralatro.live.education.activity.MainActivity
import com.dralatro.live.education.module.ebag.EbagDataManager
import com.dralatro.live.education.module.ebag.util.EBagCheckHelper

import kotlinx.android.synthetic.main.activity_ebag_sync.*

import org.jetbrains.anko.startActivity

class EbagSyncActivity : AppCompatActivity(), EbagDataManager.EbagDataListener {

    private var mEbagDataManager: EbagDataManager? = null
    private val mHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ebag_sync)

        val context = this

        Log.e("EBag", "EbagSyncActivity onCreate")

        mEbagDataManager = EbagDataManager(context)
        // The listener is set before the request so that outcomes reported synchronously, such as
        // onEBagPay, are not lost.
        mEbagDataManager?.listener = this
        mEbagDataManager?.requestEducationId()

        btn_sync_cancel.setOnClickListener {
            finish()
        }

        btn_sync_bag.setOnClickListener {
            try {
                var packageName = ""
                // Prefers the published package over the debug one; if neither is installed the
                // name stays empty, the launch intent is null, and the !! throws into the catch
                // below.
                packageName = if (EBagCheckHelper.isApkInstalled(
                        this,
                        EBagCheckHelper.EBAG_PUBLISH_PACKAGE_NAME
                    )
                ) {
                    EBagCheckHelper.EBAG_PUBLISH_PACKAGE_NAME
                } else {
                    if (EBagCheckHelper.isApkInstalled(this, EBagCheckHelper.EBAG_DEBUG_PACKAGE_NAME)) {
                        EBagCheckHelper.EBAG_DEBUG_PACKAGE_NAME
                    } else {
                        ""
                    }
                }
                val intent = packageManager.getLaunchIntentForPackage(packageName)!!
                intent.action = "android.intent.action.MAIN"
                intent.addCategory("android.intent.category.LAUNCHER")
                intent.component = intent.component
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        ll_sync_network_error.setOnClickListener {
            reset()
            ll_sync_loading.visibility = View.VISIBLE
            mEbagDataManager?.requestEducationId()
        }

        // Runs after the request has started, so when this check fails its login message replaces
        // any layout a synchronous callback already showed.
        if (!EBagCheckHelper.checkEBagLogined(context)) {
            reset()
            ll_sync_error.visibility = View.VISIBLE
            tv_sync_error.text = "读取失败，请先登录智慧课堂账号"
            btn_sync_bag.text = "前往登录"
        }
    }

    private fun reset() {
        ll_sync_loading.visibility = View.GONE
        ll_sync_error.visibility = View.GONE
        ll_sync_network_error.visibility = View.GONE
    }

    override fun onRequestEbagIdSuccess() {
        Log.e("EBag", "onRequestEbagIdSuccess")
        startActivity<MainActivity>()
        finish()
    }

    override fun onRequestEbagIdError(error: String) {
        Log.e("EBag", "onRequestEbagIdError")
        // The error arrives on the background thread used by the request, so view changes are
        // posted to the main looper.
        mHandler.post {
            reset()
            ll_sync_network_error.visibility = View.VISIBLE
        }
    }

    /**
     * Called synchronously from requestEducationId on the caller's thread, so views are changed
     * directly.
     */
    override fun onEBagPay() {
        Log.e("EBag", "onEBagPay")
        reset()
        ll_sync_error.visibility = View.VISIBLE
        tv_sync_error.text = "很抱歉，您的智慧课堂账号为体验账号，升级为正式账号才能继续使用"
        btn_sync_bag.text = "前往升级"
    }

    override fun onEBagLogin() {
        Log.e("EBag", "onEBagLogin")
        reset()
        ll_sync_error.visibility = View.VISIBLE
        tv_sync_error.text = "读取失败，请先登录智慧课堂账号"
        btn_sync_bag.text = "前往登录"
    }
}
