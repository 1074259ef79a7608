/*
 * Keeps the chat history of a replay and pushes new messages to the view. Messages from the
 * model's stream arrive on a background thread. Under a shared lock they go into a full list
 * capped near 600 entries and into a filtered list, then they are posted to the main thread. A
 * main-thread action stream starts the publisher or clears both lists. filterMessageEnabled
 * chooses which list the view and callers see.
 */
package com.dralatro.live.education.presenter

import android.annotation.SuppressLint
import android.content.Context

import androidx.annotation.CallSuper

import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.feature.IReplayChatModel
import com.dralatro.live.education.feature.IReplayChatPresenter
import com.dralatro.live.education.feature.IReplayChatView
import com.dralatro.live.education.feature.IReplayController
import com.dralatro.live.education.im.IMConnectElemType
import com.dralatro.live.education.im.IMMessage
import com.dralatro.live.education.im.IMMessageFactory
import com.dralatro.live.education.im.IMMessageType
import com.dralatro.live.education.presenter.PresenterLifecycle.Event.*

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class ReplayChatPresenter(
        context: Context
): VMPresenter<IReplayChatView, IReplayChatModel>(context),
        IReplayChatPresenter {

    companion object {
        /**
         * Held in the companion, so every instance shares this one lock, and it guards both
         * message lists.
         */
        private val locker = Any()
    }

    private var replayController: IReplayController? = null

    private val _messageList = ArrayList<IMMessage>()
    /**
     * Holds only messages that are not plain NORMAL messages from other non-teacher users, and it
     * has no size cap.
     */
    private val _filterMessageList = ArrayList<IMMessage>()

    private var filterMessageEnabled = false

    override fun attach(view: IReplayChatView?, model: IReplayChatModel?) {
        super.attach(view, model)
        model?.onAttach()
        // Subscribes only after model.onAttach, and does so again on every attach.
        subscribeChatRoom()
    }

    override fun detach() {
        model?.onDetach()
        super.detach()
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        // onResume does not restart the publisher; it starts again only through the "start im"
        // action or startMessagePublisher.
        model?.stopMessagePublisher()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()

    }

    override fun isChatLogLoaded(): Boolean {
        return model?.isChatLogLoaded() ?: false
    }

    override fun getMessagesList(): ArrayList<IMMessage> {
        // Returns the internal list itself, which resolveNewMessage keeps changing under locker
        // from another thread.
        return if (filterMessageEnabled) {
            _filterMessageList
        } else {
            _messageList
        }
    }

    override fun setFilterMessageEnabled(enabled: Boolean) {
        filterMessageEnabled = enabled
        view?.onFilterMessageEnabled(enabled)
    }

    override fun setVideoStart(videoStart: Long) {
        model?.setVideoStartTime(videoStart)
    }

    override fun preloadIM(url: String) {
        model?.preloadChatLog(url)
    }

    override fun preloadIM() {
        // Without a controller or URL, the model receives an empty string instead of null.
        model?.preloadChatLog(replayController?.getChatLogUrl() ?: "")
    }

    @CallSuper
    override fun onReplayInfoLoading() {
        resolveNewMessage(IMMessageFactory.createMessage("获取回放信息...", IMConnectElemType.CONNECTING))
    }

    @CallSuper
    override fun setReplayController(controller: IReplayController) {
        replayController = controller
        // Links both ways: the controller gets this presenter as its chat controller, and the
        // model observes the controller's player position and duration.
        replayController?.setReplayChatController(this)
        model?.setPlayerObserver(controller.playerCurrentPosition(),
                controller.playerDuration())
    }

    override fun startMessagePublisher(drug: Boolean) {
        model?.startMessagePublisher(drug)
    }

    override fun stopMessagePublisher() {
        model?.stopMessagePublisher()
    }

    @SuppressLint("CheckResult")
    private fun subscribeChatRoom() {
        Timber.i("subscribe replay chat room")
        model?.let {
            // There is no observeOn here, so resolveNewMessage runs on the background thread; this
            // is why it locks and posts to mHandler.
            it.getNewMessagePublisher()?.let { publisher ->
                publisher.subscribeOn(Schedulers.newThread())
                        .autoDispose(this, DETACH)
                        .subscribeBy(
                                onError = { throwable ->
                                    Timber.e("resolve message error : $throwable")
                                    throwable.printStackTrace() },
                                onNext = { message -> resolveNewMessage(message) }
                        )
            }
            it.getActionPublisher()?.let { publisher ->
                publisher.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .autoDispose(this, DETACH)
                        .subscribeBy(
                                onNext = { action ->
                                    Timber.i("receive action message($action) from actionPublisher")
                                    action?.let {
                                        when (action) {
                                            "start im" -> {
                                                view?.onChatLogLoaded()
                                                model?.startMessagePublisher(false)
                                            }
                                            "clear im" -> {
                                                // Both lists are cleared under the same lock that
                                                // the background appends use, before the view is
                                                // told.
                                                synchronized(locker) {
                                                    _messageList.clear()
                                                    _filterMessageList.clear()
                                                }
                                                view?.onMessageClear()
                                            }
                                        }
                                    }
                                }
                        )
            }
        }
    }

    private fun resolveNewMessage(newMessage: IMMessage) {
        val newMessages = arrayOf(newMessage)
        // A NORMAL message from another user who is not the teacher goes only into the full list.
        // A teacher's NORMAL message, or a message of any other type, goes into both lists.
        val newFilterMessages = newMessages.filter {
            !(it.type == IMMessageType.NORMAL
                    && !it.isSelf
                    && !it.isTeacher)
        }.toTypedArray()

        synchronized(locker) {
            _filterMessageList.addAll(newFilterMessages)
            // Trimming before the add caps the list at 601: at 601 entries, one is removed and one
            // is added.
            if (_messageList.size > 600) {
                _messageList.removeAt(0)
            }
            _messageList.add(newMessage)

            // Posting inside the lock keeps view updates in arrival order. The flag is read when
            // the Runnable runs, so a toggle in between changes which array the view gets.
            mHandler.post(object : Runnable {
                override fun run() {
                    view?.onNewMessages(if (filterMessageEnabled) {
                        newFilterMessages
                    } else {
                        newMessages
                    })
                }
            })
        }
    }

}
