/*
 * Shows the user's credit balance and gives access to the credit store. A credit-detail dialog is
 * built once at construction, and each refresh() updates its balance together with the shared
 * Personal credit value. The response is kept in mStoreInfo, and content taps read it to build the
 * web-store link. If the response marks the store as native, the content tap is rebound to launch
 * the store app instead. When that app cannot be started, an app-store detail page is tried as a
 * fallback.
 */
package com.dralatro.live.education.module.find.widget

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dralatro.live.education.R
import com.dralatro.live.education.activity.TestWebViewActivity
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.credit.wedget.CreditDialog
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.find.api.UserApi
import com.dralatro.live.education.module.find.data.CreditStoreInfoBean
import com.dralatro.live.education.util.isFastDoubleClick

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.internals.AnkoInternals

class StoreView(context: Context, attr: AttributeSet?)
    : RelativeLayout(context, attr) {

    /**
     * This stays null until the first successful response, and openCreditStore does nothing until
     * then.
     */
    private var mStoreInfo: CreditStoreInfoBean? = null
    private var mCreditDialog: CreditDialog? = null

    init {
        View.inflate(context, R.layout.layout_store, this)

        mCreditDialog = CreditDialog.Builder(context).build()

        findViewById<Button>(R.id.btn_credit_detail).setOnClickListener {
            mCreditDialog?.show()
        }
        // This is the initial web-store handler; a successful response may replace it later.
        findViewById<FrameLayout>(R.id.view_content).setOnClickListener { openCreditStore() }

    }

    fun refresh() {
        requestCreditStoreInfo()
    }

    @SuppressLint("CheckResult")
    private fun requestCreditStoreInfo() {
        UserApi.server.requestCreditStoreInfo(Personal.uid).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (ApiUtils.success(response.F_responseNo)) {
                    Personal.credit.value = response.user_credit
                    mCreditDialog?.setCredit(response.user_credit.toString())
                    mStoreInfo = response
                    // The store is a native app: open it instead of the web page
                    if (response.native_app) {
                        // Once replaced, the listener is never set back to the web handler on
                        // later refreshes, even if native_app turns false.
                        findViewById<FrameLayout>(R.id.view_content).setOnClickListener {
                            openCreditStoreApp()
                        }
                    }
                }
                // The label is set on both success and failure from the shared value, so a failed
                // request still shows the last stored balance.
                findViewById<TextView>(R.id.tv_credit).text = Personal.credit.value.toString()
            }, { t ->
                findViewById<TextView>(R.id.tv_credit).text = Personal.credit.value.toString()
                t.printStackTrace()
            })
    }

    private fun openCreditStore() {
        // Repeated rapid taps are dropped so that several web views are not stacked.
        if (isFastDoubleClick()) {
            return
        }

        mStoreInfo?.run {
            val url = activity_url ?: ""
            val title = activity_title ?: ""
            if (url.isNotEmpty()) {
                // The uid is joined with "&" when the URL already has a query and with "?"
                // otherwise. For example, "shop?id=3" becomes "shop?id=3&uid=7", and "shop"
                // becomes "shop?uid=7".
                context.startActivity(AnkoInternals.createIntent(context,
                    TestWebViewActivity::class.java, arrayOf(
                        "url" to if (url.contains("?")) "$url&uid=${Personal.uid}"
                        else "${url}?uid=${Personal.uid}",
                        "title" to title,
                        "extra_title" to "积分商城"
                    )))
            }
        }
    }

    fun openCreditStoreApp() {
        try {
            val intent = Intent()
            // This is an implicit intent matched only by its action string. When no activity
            // handles it, startActivity throws and control moves to the fallback.
            intent.action = "android.intent.action.MallMainActivity"
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()

            // Store app not available: open its page in the app store
            val i = Intent().apply {
                // NEW_TASK is needed because the context here may not be an Activity, and
                // CLEAR_TASK starts the target with a fresh task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                action = Intent.ACTION_VIEW
                // The app-store detail activity is addressed by explicit component, and the store
                // package to show is passed in the "pkg" extra.
                component = ComponentName("cn.dorvemex.android.appstore", "cn.dorvemex.android.appstore.ui.activity.AppDetailActivity_")
                putExtra("pkg", "com.dralatro.educationmall")
            }
            try {
                // If this launch fails too, the error is only logged and the tap has no visible
                // effect.
                context.startActivity(i)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
    }
}
