/*
 * Connects a student-info and SMS-setting model to its view. resolveStudentInfo starts three
 * separate model streams. Each works on the io scheduler, delivers on the main thread, retries on
 * failure and is disposed when the presenter detaches; only the fetch stream hands data to the
 * view. presentSmsDialog reads the SMS flag and passes it to the view as a Boolean, while
 * updateStudentSmsSetting checks the network first and reports the outcome with a localized
 * message. Every method does nothing when model is null, and results meant for the view are
 * dropped when view is null.
 */
package com.dralatro.live.education.presenter

import android.content.Context
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.feature.ILiveStudentModel
import com.dralatro.live.education.feature.ILiveStudentPresenter
import com.dralatro.live.education.feature.ILiveStudentView
import com.dralatro.live.education.util.Helper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.debug
import org.jetbrains.anko.error
import timber.log.Timber

class LiveStudentPresenter(context: Context) : VMPresenter<ILiveStudentView, ILiveStudentModel>(context), ILiveStudentPresenter, AnkoLogger {
    /**
     * The three streams are subscribed one after another but run independently, so the view may
     * get fetched info before the upload or record streams finish.
     */
    override fun resolveStudentInfo() {
        Timber.d("onStudentChanged resolveStudentInfo11112222333333")
        this.model?.apply {
            Timber.d("onStudentChanged  model?.apply resolveStudentInfo")
            // retry(3) resubscribes up to three times after an error, so a failing upload is tried
            // at most four times before onError logs it.
            uploadCachedStudentInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retry(3)
                    .autoDispose(this@LiveStudentPresenter,
                            PresenterLifecycle.Event.DETACH)
                    .subscribeBy(
                            onError = {
                                Timber.d("onStudentChanged resolveStudentInfo onError")
                                it.printStackTrace()
                                error { "upload cached student info error: ${it.localizedMessage}" }
                            },
                            onComplete = {
                                Timber.d("onStudentChanged resolveStudentInfo onComplete")
                                debug { "upload cached student info complete." }
                            },
                            onNext = {
                                Timber.d("onStudentChanged resolveStudentInfo onNext")
                                debug { "upload cached student info success." }
                            }
                    )
            // A failure here is only logged; it does not stop the fetch stream below.
            recordCachedStudentInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retry(3)
                    .autoDispose(this@LiveStudentPresenter,
                            PresenterLifecycle.Event.DETACH)
                    .subscribeBy(onError = {
                        error { "record cached student info error: ${it.localizedMessage}" }
                    }, onNext = {
                        debug { "record cached student info success." }
                    })
            // Each item the fetch stream emits is passed to the view's onStudentInfo on the main
            // thread.
            fetchCachedStudentInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retry(3)
                    .autoDispose(this@LiveStudentPresenter,
                            PresenterLifecycle.Event.DETACH)
                    .subscribeBy(
                            onError = {
                                error { "get cached student info error: ${it.localizedMessage}" }
                            },
                            onComplete = {
                                Timber.i("get cached student info complete")
                            },
                            onNext = {
                                Timber.d("get cached student info next: $it")
                                view?.apply {
                                    onStudentInfo(it)
                                }
                            }
                    )
        }
    }

    override fun presentSmsDialog() {
        this.model?.apply {
            getStudentSmsSetting()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                Timber.e("get student sms setting error: ${it.localizedMessage}")
                            },
                            onNext = {
                                view?.apply {
                                    // Only an enableSms value of exactly 1 counts as enabled; 0 or
                                    // any other number gives false.
                                    onStudentSmsSettingChange(it.enableSms == 1)
                                }
                            }
                    )
        }
    }

    override fun updateStudentSmsSetting(enable: Boolean) {
        this.model?.apply {
            // Without a network the model is never called, and the view gets a failure result at
            // once.
            if (!Helper.isNetworkReachable(context)) {
                view?.onUpdateSmsSetting(false, context.getString(R.string.modify_sms_failure_network))
                return
            }
            // Inside apply this resolves to the model's updateStudentSmsSetting, not this method.
            // The delay holds back the success result by one second; with RxJava's default, an
            // error is passed on without waiting.
            updateStudentSmsSetting(enable)
                    .delay(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                view?.onUpdateSmsSetting(false, context.getString(R.string.modify_sms_failure))
                            },
                            onComplete = {
                                val msg = if (enable) context.getString(R.string.open_sms_success) else context.getString(R.string.close_sms_success)
                                view?.onUpdateSmsSetting(true, msg)
                            }
                    )
        }
    }
}
