/*
 * Shows the signed-in user's order list. refresh() loads orders through PayApis.server, switches
 * the LoadSir states around the RecyclerView and fills OrderAdapter. Tapping an order opens
 * OrderActivity for a result, and a return with code 1110 reloads the list silently. Subscriptions
 * stay in orderDisposables until onDestroy, and page start and stop events are reported on resume
 * and pause.
 */
package com.dralatro.live.education.module.pay.controller

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import io.reactivex.disposables.CompositeDisposable
import com.dralatro.live.education.R
import com.dralatro.live.education.activity.BaseActivity
import com.dralatro.live.education.adapter.OrderAdapter
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.pay.api.PayApis
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.EmptyCallback
import com.dralatro.live.education.util.ErrorCallback
import com.dralatro.live.education.util.LoadingCallback
import com.dralatro.live.education.util.applySchedulers
import kotlinx.android.synthetic.main.activity_recycler.*
import org.json.JSONObject

/**
 * 我的订单页面
 */
class OrdersActivity : BaseActivity() {

    /**
     * Holds every refresh() subscription so that onDestroy can dispose of pending requests
     * together.
     */
    private val orderDisposables = CompositeDisposable()

    private val adapter: OrderAdapter by lazy {
        // Request code 837 must match the check in onActivityResult, or the list is not reloaded
        // after paying.
        OrderAdapter(this).setOnItemClickListener {
            // 跳转订单详情
            Intent(this, OrderActivity::class.java).apply {
                putExtra("course_id", it.F_course_id)
                putExtra("order_id", it.F_order_id)
                startActivityForResult(this, 837)
            }
        }
    }

    val loadService: LoadService<*> by lazy {
        // Created on first use, inside refresh's doOnSubscribe; the reload callback of the LoadSir
        // views calls refresh() with view switching on.
        LoadSir.getDefault().register(view_recycler) {
            refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycler)
        back_up.text = resources.getString(R.string.my_order)
        back_up.setOnClickListener {
            finish()
        }
        view_recycler.apply {
            val manager = LinearLayoutManager(this@OrdersActivity)
            layoutManager = manager
            itemAnimator = DefaultItemAnimator()
            adapter = this@OrdersActivity.adapter
        }
        Personal.updateUserInfoChecked()
        refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 订单详情页支付后返回时刷新列表
        if (requestCode == 837) {
            // refresh(false) leaves the current LoadSir state alone and only replaces the list
            // when orders come back.
            if (resultCode == 1110) {
                refresh(false)
            }
        }
    }

    /**
     * With refreshView false, no LoadSir state is shown, so a failed or empty reply keeps the old
     * list on screen.
     */
    private fun refresh(refreshView: Boolean = true) {
        PayApis.server
                .getOrders(Personal.uid.toInt())
                .compose(applySchedulers())
                .doOnSubscribe {
                    if (refreshView)
                    loadService.showCallback(LoadingCallback::class.java)
                }
                .doOnEach {
                    // Runs for each notification (item, error and completion alike), so load_card
                    // is finished on both success and failure.
                    load_card.success()
                }
                .subscribe({
                    // A failed response and an empty F_order_list take the same branch and both
                    // show the empty page.
                    if (it.success() && it.F_data!!.F_order_list.size != 0) {
                        if (refreshView)
                            loadService.showSuccess()
                        adapter.update(it.F_data!!.F_order_list)
                    } else {
                        if (refreshView) {
                            // EmptyCallback's info and emptyType are set before showCallback so
                            // that the empty view shows the order text and icon.
                            EmptyCallback.info = resources.getString(R.string.order_empty)
                            EmptyCallback.emptyType = R.drawable.ic_course_empty
                            loadService.showCallback(EmptyCallback::class.java)
                        }
                    }
                }, {
                    it.printStackTrace()
                    if (refreshView)
                        loadService.showCallback(ErrorCallback::class.java)
                }).also { orderDisposables.add(it) }
    }

    override fun onResume() {
        super.onResume()
        setStatisticsEvent(true)
    }

    override fun onPause() {
        super.onPause()
        setStatisticsEvent(false)
    }

    override fun onDestroy() {
        // Cleared before super so that pending responses no longer reach the views.
        orderDisposables.clear()
        super.onDestroy()
    }

    /**
     * Reports page ORDER with PAGE_START true from onResume and false from onPause.
     */
    private fun setStatisticsEvent(isPageStart: Boolean) {
        val obj = JSONObject()
        obj.put(Key.PAGE_NAME, Page.ORDER)
        obj.put(Key.PAGE_START, isPageStart)
        ClientStatisticsManager.onPage(this, obj)
    }
}
