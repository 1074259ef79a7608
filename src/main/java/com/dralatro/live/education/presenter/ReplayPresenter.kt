/*
 * Drives replay playback for a view and a chat controller. updateReplayInfo pushes a Replay's
 * interactive records, video link, start time and chat log into both. startListenerPosition then
 * polls the player position about once a second on mHandler and tells the view whenever the active
 * interactive segment changes. detach cancels the pending poll.
 */
package com.dralatro.live.education.presenter

import android.content.Context
import android.net.NetworkInfo
import com.dralatro.live.education.feature.IRePlayModel
import com.dralatro.live.education.feature.IRePlayView
import com.dralatro.live.education.feature.IReplayChatController
import com.dralatro.live.education.feature.IReplayPresenter
import com.dralatro.live.education.module.replay.LiveInteractive
import com.dralatro.live.education.module.replay.Replay
import timber.log.Timber

/**
 * Added to replay.live_start_time before the value goes to the chat controller's setVideoStart.
 */
private const val DEFAULT_TIME_SECOND_DELAY = 8L

class ReplayPresenter(context: Context)
    : ReplayBasePresenter<IRePlayView, IRePlayModel>(context), IReplayPresenter{

    private var replayChatController: IReplayChatController? = null
    /**
     * One shared Runnable instance, so removeCallbacks can cancel exactly the poll that is
     * pending.
     */
    private val listenPosition = Runnable { listenPlayPosition() }

    /**
     * The same list instance is handed to the view; updateReplayInfo clears and refills it in
     * place.
     */
    private val interactiveList = arrayListOf<LiveInteractive>()
    /**
     * The last segment reported to the view, so onInteractiveActive fires only on a change.
     */
    private var currentInteractive: LiveInteractive? = null

    override fun attach(view: IRePlayView?, model: IRePlayModel?) {
        Timber.d("attach")
        super.attach(view, model)
        model?.onAttach()
    }

    override fun detach() {
        super.detach()
        // Without this the self-reposting poll would keep running after detach.
        mHandler.removeCallbacks(listenPosition)
    }

    override fun setReplayChatController(replayChatController: IReplayChatController) {
        this.replayChatController = replayChatController
    }

    override fun getChatLogUrl(): String {
        // Returns the first non-empty of the three links, treating null as empty; yields "" if all
        // are empty.
        return (model?.getReplayInfo()?.F_assistant_chat_link.orEmpty().ifEmpty {
            model?.getReplayInfo()?.F_chat_log_link.orEmpty().ifEmpty {
                model?.getReplayInfo()?.F_chatlog_link.orEmpty()
            }
        })
    }

    /**
     * Returns a lambda that reads the view on each call, giving 0 once the view is gone.
     */
    override fun playerCurrentPosition(): () -> Long = {
        view?.getCurrentPosition() ?: 0L
    }

    override fun playerDuration(): () -> Long = {
        view?.getDuration() ?: 0L
    }

    fun updateReplayInfo(replay: Replay) {
        view?.onReplayInfoLoading()
        replayChatController?.onReplayInfoLoading()
        interactiveList.clear()
        interactiveList.addAll(replay.interactive_records)
        view?.setInteractiveList(interactiveList)

        view?.onFetchReplayInfoSuccess(replay.replay_link)
        replayChatController?.setVideoStart(replay.live_start_time + DEFAULT_TIME_SECOND_DELAY)

        // Falls back to chatlog_link only when the assistant link is empty.
        var link = replay.assistant_chatlog_link
        if (link.isEmpty()) {
            link = replay.chatlog_link
        }
        replayChatController?.preloadIM(link)
    }

    override fun fetchReplayInfo() {
        //do nothing
    }

    override fun onConnectivityChanged(networkInfo: NetworkInfo) {
        //do nothing
    }

    private fun listenPlayPosition() {
        val position = view?.getCurrentPosition()
        // With no view, the poll clears the current segment but keeps rescheduling.
        if (position == null) {
            Timber.e("Unbelievable Error !!")
            currentInteractive = null
            mHandler.postDelayed(listenPosition, 999L)
            return
        }
        // Bounds are seconds, scaled to compare with a millisecond position, and both ends are
        // exclusive: start 10 and end 20 match 10001 to 19999 ms. On overlap the first record
        // wins.
        val interactive: LiveInteractive? = interactiveList.firstOrNull {
            it.interactive_start * 1000L < position && it.interactive_end * 1000L > position
        }
        // Compares ids only; leaving every segment passes null to the view.
        if (currentInteractive?.interactive_id != interactive?.interactive_id) {
            currentInteractive = interactive
            view?.onInteractiveActive(currentInteractive)
        }

        mHandler.postDelayed(listenPosition, 999L)
    }

    override fun startListenerPosition() {
        // With no records, polling never starts.
        if (interactiveList.isEmpty()) {
            return
        }
        // Drops any pending poll so only one chain runs.
        mHandler.removeCallbacks(listenPosition)
        listenPlayPosition()
    }

    override fun startMessagePublisher(isDrug: Boolean) {
        replayChatController?.startMessagePublisher(isDrug)
    }

    override fun stopMessagePublisher() {
        replayChatController?.stopMessagePublisher()
    }

}
