/*
 * Shows a dialog listing the signed-in user's credit details, fetched page by page from CreditApi
 * and added to a CreditDetailAdapter list. show() starts the first fetch through showView. Pulling
 * up on the refresh layout loads the next page, and the loading view's retry repeats the same
 * request. mHistoryId is the shared paging cursor: while it is empty, nothing has loaded yet, so
 * empty results and errors go to the full-screen loading view instead of a toast. Dismissing
 * clears both the list and the cursor.
 */
package com.dralatro.live.education.module.credit.wedget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralatro.live.education.IDManager
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.credit.adapter.CreditDetailAdapter
import com.dralatro.live.education.module.credit.api.CreditApi
import com.dralatro.live.education.module.credit.data.CreditDetail
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.widget.LoadingView
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_credit.*
import org.jetbrains.anko.toast
import org.json.JSONObject

class CreditDialog private constructor(
        private val mBuilder: Builder,
        @StyleRes val style: Int)
    : Dialog(mBuilder.context, style), LoadingView.LoadingListener {

    class Builder(val context: Context) {

        fun build(@StyleRes style: Int = R.style.alert_dialog): CreditDialog {
            return CreditDialog(this, style)
        }
    }

    private val mLimit = 50
    /**
     * Paging cursor sent with each request. It holds the history_id of the last item received and
     * goes back to empty on dismiss.
     */
    private var mHistoryId = ""

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_credit)
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)

        // 列表
        setOnDismissListener { _ ->
            (rcv_detail.adapter as CreditDetailAdapter).clear()
            // Resetting the cursor means the next show() fetches from the first page again,
            // because showView only loads when the cursor is empty.
            mHistoryId = ""
        }
        rcv_detail.adapter = CreditDetailAdapter(context)
        rcv_detail.layoutManager = LinearLayoutManager(context)
        rcv_detail.itemAnimator = DefaultItemAnimator()
        rcv_detail.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        // Pull-up load-more requests the next page with the current mHistoryId. Pull-down refresh
        // is disabled below, so this is the only way to load more.
        credit_refresh_layout.setOnLoadmoreListener {
            getCreditDetail()
        }

        // 学分策略
        btn_credit_strategy.setOnClickListener {
            showView(CreditViewState.STATE_STRATEGY)
        }

        // 刷新布局
        credit_refresh_layout.apply {
            setEnableRefresh(false)
            setEnableLoadmore(true)
            refreshHeader = ClassicsHeader(mBuilder.context).apply {
                setEnableLastTime(false)
            }
        }

        // Lets the loading view's retry call loadRetry, which repeats getCreditDetail with the
        // current cursor.
        view_loading.listener = this
    }

    @SuppressLint("CheckResult")
    private fun getCreditDetail() {
        // When the user is not logged in, no request is made and the loading view is left
        // unchanged.
        if (Personal.isLogged) {
            CreditApi.server.getCreditDetail(Personal.uid, mLimit, mHistoryId)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEach {
                        // This runs on the main thread for every event, so the load-more footer
                        // stops after both success and error.
                        if (credit_refresh_layout.isLoading) {
                            credit_refresh_layout.finishLoadmore()
                        }
                    }
                    .doOnSubscribe {
                        // Only the first page shows the full loading view. Later pages rely on the
                        // load-more footer.
                        if (mHistoryId.isEmpty()) {
                            view_loading.loading()
                        }
                    }
                    .subscribe({ bean ->
                        if (bean.items.isEmpty()) {
                            // An empty page after earlier pages only shows a toast. An empty first
                            // page switches the loading view to its empty state.
                            if (mHistoryId.isNotEmpty()) {
                                mBuilder.context.toast("只能获取最近三个月的学分明细哦～")
                            } else {
                                view_loading.empty()
                            }
                        } else {
                            view_loading.success()
                            // The last item's history_id becomes the cursor, so the next load-more
                            // asks for up to mLimit (50) items starting from it.
                            mHistoryId = (bean.items[bean.items.size - 1] as CreditDetail).history_id
                            (rcv_detail.adapter as CreditDetailAdapter).notify(bean.items)
                        }
                    }, {
                        // A failure on the first page shows the error view with its retry. A
                        // failure on a later page only shows a toast and keeps the items already
                        // loaded.
                        if (mHistoryId.isEmpty()) {
                            view_loading.error()
                        } else {
                            mBuilder.context.toast("请求超时，请稍后重试")
                        }
                        it.printStackTrace()
                    })
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun show() {
        // If the dialog is already showing, a repeated show() does nothing, so no duplicate
        // request or page event is sent.
        if (!isShowing) {
            showView()
            super.show()
        }
    }

    private fun showView(state: Int = CreditViewState.STATE_DETAIL) {
        if (state == CreditViewState.STATE_DETAIL) {
            // Fetching only while the cursor is empty avoids reloading a list that already holds
            // pages.
            if (mHistoryId.isEmpty()) {
                getCreditDetail()
            }
            ClientStatisticsManager.onPage(mBuilder.context, JSONObject().apply {
                put(Key.PAGE_NAME, Page.CREDIT_DETAIL_DIALOG)
                put(Key.PAGE_START, true)
            })
        } else if (state == CreditViewState.STATE_STRATEGY) {
            // Dismissing first also clears the list and cursor through the dismiss listener. Then
            // IDManager handles the credit_strategy identifier.
            dismiss()
            IDManager.dispatch(mBuilder.context, "credit_strategy")
        }
    }

    fun setCredit(credit: String) {
    }

    override fun loadRetry() {
        getCreditDetail()
    }
}
