/*
 * Checks with the teaching server whether the logged-in user is a newcomer and, if so, shows a
 * reward dialog. When the dialog reports the reward being taken, it claims the credit and appends
 * the uid to a comma-separated preference so later checks skip that user. The dialog is built once
 * in init and reports back through the listener. Both requests run on the io scheduler and deliver
 * results on the main thread.
 */
package com.dralatro.live.education.module.credit

import android.annotation.SuppressLint
import android.content.Context
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.credit.api.TeachingApi
import com.dralatro.live.education.module.credit.data.NewUserBean
import com.dralatro.live.education.module.credit.wedget.NewUserRewardDialog
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.util.Preference
import com.dralatro.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class NewUserManager(private val context: Context) : NewUserRewardDialog.NewUserRewardListener{

    /**
     * Holds uids joined by commas; appending to an empty value gives ",u1", then ",u1,u2", and the
     * leading empty entry is harmless to the split-and-contains lookup.
     */
    private var mNreUserCache: Preference<String> = Preference.newUser(context)

    private var mNewUserRecordDialog: NewUserRewardDialog? = null

    init {
        mNewUserRecordDialog = NewUserRewardDialog.Builder(context).build()
        // Registering this object lets the dialog's reward action reach onRewardNewUserCredit.
        mNewUserRecordDialog?.listener = this
    }



    @SuppressLint("CheckResult")
    fun requestNewUserState() {
        val userStateCache: String = mNreUserCache.value ?: ""
        // Returns before any request when logged out or when the uid is already cached; contains
        // compares whole entries, so uid "12" does not match a cached "123".
        if(!Personal.isLogged || userStateCache.split(",").contains(Personal.uid)) return

        TeachingApi.server.requestNewUserState(Personal.uid)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<NewUserBean> {
                override fun accept(bean: NewUserBean) {
                    // The dialog appears only when the response code is a success and the newcomer
                    // flag is set.
                    if(ApiUtils.success(bean.response_code) && bean.is_newcomer)
                        mNewUserRecordDialog?.show()
                }
            }, object : Consumer<Throwable> {
                // Failures are only printed; no dialog and no toast.
                override fun accept(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }


    @SuppressLint("CheckResult")
    override fun onRewardNewUserCredit() {
        if(!Personal.isLogged) return

        // The cache is read before the request, and the value written later is built from this
        // snapshot.
        val userStateCache: String = mNreUserCache.value ?: ""
        TeachingApi.server.getNewUserCredit(Personal.uid)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<NewUserBean> {
                override fun accept(bean: NewUserBean) {
                    if(ApiUtils.success(bean.response_code) && bean.is_newcomer){
                        ToastUtil.showToast(context, "新人奖励领取成功")
                        // Marks the uid as rewarded, e.g. cache ",a" with uid "b" becomes ",a,b".
                        mNreUserCache.value = userStateCache + "," + Personal.uid
                    }else{
                        // Any non-success or non-newcomer answer shows the server's message, and
                        // the cache is left unchanged.
                        ToastUtil.showToast(context, bean.response_msg)
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    e.printStackTrace()
                    ToastUtil.showToast(context, "新人奖励领取失败")
                }
            })
    }
}
