/*
 * Replays a lesson's recorded chat in step with video playback. preloadChatLog downloads and
 * unzips the log on an IO thread when no local directory exists, reporting progress as IMMessages
 * on newMessagePublisher; on completion it sends "start im" on actionPublisher and sets
 * isChatLogLoaded. After that, startMessagePublisher drives LocMessagePublish from the current
 * playback position and forwards each message to the same subject. The subjects exist only between
 * onAttach and onDetach, and outside that window the null-safe calls drop events silently.
 * setPlayerObserver must be called for positions to reflect playback.
 */
package com.dralatro.live.education.model

import android.content.Context

import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.feature.IReplayChatModel
import com.dralatro.live.education.im.IMConnectElemType
import com.dralatro.live.education.im.IMMessage
import com.dralatro.live.education.im.IMMessageFactory
import com.dralatro.live.education.im.replay.LocMessagePublish
import com.dralatro.live.education.util.getDownloadPath
import com.dralatro.live.education.util.unzipFile

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.io.FileOutputStream
import java.net.URL

import timber.log.Timber

class ReplayChatModel(context: Context, var lessonID: String) : Model(context), IReplayChatModel {
    /**
     * locMessagePublish is built from this path on first access, inside preloadChatLog after any
     * assistant reassignment; changing the path after that does not reach the publisher.
     */
    var chatFile = File(getDownloadPath(".\u804a\u5929\u7f13\u5b58"), lessonID)

    val locMessagePublish by lazy { LocMessagePublish(chatFile.absolutePath) }

    private var isChatLogLoaded = false
    private var lrcDisposable: Disposable? = null
    private var preloadDisposable: Disposable? = null
    /**
     * Player callbacks read on demand; getPosition divides the position value by 1000 before
     * adding videoStart.
     */
    private var currentPosition: (() -> Long)? = null
    private var videoDuration: (() -> Long)? = null
    private var videoStart = 0L
    private var newMessagePublisher: PublishSubject<IMMessage>? = null
    private var actionPublisher: PublishSubject<String>? = null

    override fun onAttach() {
        super.onAttach()
        newMessagePublisher = PublishSubject.create()
        actionPublisher = PublishSubject.create()
    }

    /**
     * Stops any running replay, disposes an in-flight preload and completes both subjects, so
     * subscribers see onComplete.
     */
    override fun onDetach() {
        super.onDetach()
        stopMessagePublisher()
        preloadDisposable?.disposeIfNot()
        preloadDisposable = null
        newMessagePublisher?.onComplete()
        actionPublisher?.onComplete()
    }

    override fun setPlayerObserver(position: () -> Long, duration: () -> Long) {
        currentPosition = position
        videoDuration = duration
    }

    override fun setVideoStartTime(videoStart: Long) {
        timber.log.Timber.d("replay video start timestamp : $videoStart")
        this.videoStart = videoStart
    }

    override fun isChatLogLoaded() = isChatLogLoaded

    override fun getNewMessagePublisher(): Observable<IMMessage>? {
        return newMessagePublisher
    }

    override fun getActionPublisher(): Observable<String>? {
        return actionPublisher
    }

    /**
     * Does nothing once loaded. An empty URL only emits a CONNECTED message and never sets
     * isChatLogLoaded, so startMessagePublisher stays a no-op.
     */
    override fun preloadChatLog(chatLogUrl: String) {
        if(isChatLogLoaded) return
        if (chatLogUrl.isEmpty()) {
            newMessagePublisher?.onNext(IMMessageFactory.createMessage("没有聊天记录!", IMConnectElemType.CONNECTED))
        } else {
            // Each onNext becomes a CONNECTING message. Any exception thrown here, from the
            // network or file IO, reaches the error handler, which emits FAILURE_WITH_RETRY.
            val disposable = Observable.create<String> {
                it.onNext("聊天记录准备中...")

                // Assistant logs get their own directory name derived from lessonID, so they don't
                // reuse the lesson's cached log.
                if(chatLogUrl.contains("assistant")) {
                    chatFile = File(getDownloadPath(".\u804a\u5929\u7f13\u5b58"), "${lessonID}_chat_log_assistant")
                }

                // The download is skipped when the directory survives from an earlier run; a
                // missing path or a plain file at that path triggers a fresh download.
                if (!chatFile.exists() || !chatFile.isDirectory) {
                    // The archive always goes to the same file name in the cache directory,
                    // overwriting any earlier download.
                    val oldFormatFile = File(getDownloadPath(".\u804a\u5929\u7f13\u5b58"), "chatlog.zip")
                    FileOutputStream(oldFormatFile).use { outputStream ->
                    URL(chatLogUrl).openConnection().getInputStream().use { inputSteam ->
                        inputSteam.copyTo(outputStream, 1024)
                        try {
                            outputStream.close()
                        } catch (e: Exception) {
                        }
                    }
                    }

                    unzipFile(oldFormatFile)
                    // If extraction leaves a single file at chatFile's path, it is moved into a
                    // new directory of that name as entry "0", for example lessonID to
                    // lessonID.temp to lessonID/0, so later runs find a directory and skip the
                    // download.
                    if (chatFile.isFile) {
                        val file = File("${chatFile.absolutePath}.temp")
                        chatFile.renameTo(file)
                        chatFile.mkdir()
                        file.renameTo(File(chatFile, "0"))
                    }
                }

                it.onNext("聊天记录加载中...")

                // Gives the publisher live positions taken through getPosition instead of a fixed
                // start.
                locMessagePublish.currentPosition = { getPosition() }
                it.onComplete()
            }.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({
                        newMessagePublisher?.onNext(IMMessageFactory.createMessage(it, IMConnectElemType.CONNECTING))
                    }, {
                        it.printStackTrace()
                        newMessagePublisher?.onNext(IMMessageFactory.createMessage("聊天记录加载异常，请点击", IMConnectElemType.FAILURE_WITH_RETRY))
                    }, {
                        // Sends the final message and the "start im" action, then sets the flag
                        // that enables startMessagePublisher.
                        newMessagePublisher?.onNext(IMMessageFactory.createMessage("聊天记录加载完毕！", IMConnectElemType.CONNECTED))
                        actionPublisher?.onNext("start im")
                        isChatLogLoaded = true
                    })

            if (disposable.isDisposed) {
            }
            preloadDisposable = disposable
        }
    }

    /**
     * A no-op until the log is loaded. The current run is always stopped first, so only one
     * subscription feeds newMessagePublisher; when drug is true, "clear im" is sent before
     * restarting.
     */
    override fun startMessagePublisher(drug: Boolean) {
        if(!isChatLogLoaded) return

        timber.log.Timber.d("start lrc : drug =  $drug")
        stopMessagePublisher()
        if (drug && isChatLogLoaded) {
            actionPublisher?.onNext("clear im")
        }
        // Publishing restarts from the position at the moment of this call.
        lrcDisposable = locMessagePublish
                .startPublisher(getPosition())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    newMessagePublisher?.onNext(it)
                }, {
                    timber.log.Timber.d("lrc error $it")
                    it.printStackTrace()
                }, {
                    timber.log.Timber.d("lrc complete")
                })
    }

    /**
     * Tolerates nothing running. It is also called from onDetach and at the start of every
     * startMessagePublisher.
     */
    override fun stopMessagePublisher() {
        lrcDisposable?.disposeIfNot()
        lrcDisposable = null
        locMessagePublish.stopPublisher()
    }

    /**
     * Integer division drops the remainder. For example, a position of 125999 with videoStart 3000
     * gives 125 + 3000 = 3125.
     */
    fun getPosition(): Long {
        return (currentPosition?.invoke() ?: 0L) / 1000 + videoStart
    }

    private fun getDuration(): Long {
        return videoDuration?.invoke() ?: 0
    }
}
