/*
 * Decides whether the current e-bag account may proceed and obtains its education student id,
 * reporting the outcome through one of four listener callbacks. requestEducationId first checks
 * payment, then reads the signed-in account, then compares it with the cached record. Only a
 * mismatch or an empty cache triggers the network call, whose result is cached before success is
 * reported. The listener must be assigned before requestEducationId runs, since every outcome is
 * delivered only through it.
 */
package com.dralatro.live.education.module.ebag

import android.content.Context

import cn.dorvemex.ebag.lib.userInfo.AccountManager
import cn.dorvemex.ebag.lib.userInfo.EBagAccountBean

import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.ebag.api.EbagApi
import com.dralatro.live.education.module.ebag.data.EbagInfoBean
import com.dralatro.live.education.module.ebag.util.EBagCheckHelper
import com.dralatro.live.education.module.ebag.util.EbagCacheHelper

import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class EbagDataManager(private val context: Context) {

    /**
     * Receives every outcome; when it is null, results are dropped without notice.
     */
    var listener: EbagDataListener? = null

    fun requestEducationId() {
        if (!EBagCheckHelper.checkEBagPaid(context)) {
            listener?.onEBagPay()
            return
        }
        val ebag = requestEbag()
        val cache = requestEducationIdFromCache()
        if (ebag != null) {
            // An empty cached out_id counts as no cache; for example, cached out_id "s1" with
            // account studentId "s1" skips the network, while "s1" against "s2" fetches again.
            if (cache.out_id.isNotEmpty() && cache.out_id == ebag.studentId) {
                listener?.onRequestEbagIdSuccess()
                return
            }
            requestEducationIdFromHttp(ebag)
        } else {
            listener?.onEBagLogin()
        }
    }

    private fun requestEducationIdFromHttp(ebag: EBagAccountBean) {
        // Runs on the io scheduler with no observeOn, so both callbacks arrive on a background
        // thread; retry(2) allows up to three attempts before onError fires.
        EbagApi.server.requestEducationID(
            ebag.studentId,
            "ebag",
            ebag.studentName,
            ebag.studentAvatar
        )
            .subscribeOn(Schedulers.io())
            .retry(2)
            .subscribeBy(
                onError = { error ->
                    listener?.onRequestEbagIdError(ApiUtils.responseMsg(error))
                },
                onNext = {
                    val info = EbagInfoBean(
                        it.student_id,
                        ebag.studentId,
                        "ebag",
                        ebag.studentName,
                        ebag.studentAvatar
                    )
                    // 缓存结果
                    EbagCacheHelper.saveEbagInfo(
                        context, info.out_id, info.student_id, info.from, info.nickname, info.avatar
                    )
                    listener?.onRequestEbagIdSuccess()
                }
            )
    }

    private fun requestEducationIdFromCache(): EbagInfoBean {
        return EbagCacheHelper.getEbagInfo(context)
    }

    private fun requestEbag(): EBagAccountBean? {
        return AccountManager.getEbagAccount(context)
    }

    interface EbagDataListener {
        fun onRequestEbagIdSuccess()

        fun onRequestEbagIdError(error: String)

        fun onEBagPay()

        fun onEBagLogin()
    }

}
