/*
 * Captures logcat output to a timestamped file for a fixed time and then uploads it, with every
 * step sequenced through messages on one Handler. report schedules a start after 2 s. The start
 * launches a LogDumper thread and schedules a stop 30 s later, the stop closes the dumper and
 * posts an upload, and the upload sends the file named in mLogFileName. That name is shared state
 * that each new LogDumper overwrites, so the upload sends the most recently created file.
 */
package com.dralatro.live.education.module.statistics

import android.annotation.SuppressLint
import android.os.Environment
import android.os.Handler

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.statistics.api.LogApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object ClientLogManager {

    private val LOG_PATH_DIR: String
    private var LOG_SUFFIX = ".log"
    private var LOG_COMMAND = "logcat *:e *:w *:d"

    internal var MSG_START_LOG = 1     //开始捕捉log
    internal var MSG_STOP_LOG = 2     //释放资源，将LOG上传到服务器
    internal var MSG_UPLOAD_LOG = 3     //上传LOG
    internal var DELAY_GET_LOG = (15 * 2 * 1000).toLong()          //延迟30秒后获取log

    private var mLogDumper: LogDumper? = null
    private var mLogFileName = ""

    init {
        LOG_PATH_DIR = Environment.getExternalStorageDirectory().toString() + "/双师直播课/Log/"
    }

    internal var mHandler: Handler? = null
    /**
     * Handler(Callback) binds to the looper of the thread that first initializes this object and
     * fails if that thread has none. Returning false lets the Handler's own handleMessage run
     * afterwards.
     */
    init { mHandler = Handler(Handler.Callback { message ->
        when (message.what) {
            ClientLogManager.MSG_START_LOG ->{
                ClientLogManager.startLogs()
                // Removing a pending stop means a restart within the 30 s pushes the stop, and so
                // the upload, back to 30 s after the latest start.
                ClientLogManager.mHandler?.removeMessages(ClientLogManager.MSG_STOP_LOG)
                ClientLogManager.mHandler?.sendEmptyMessageDelayed(ClientLogManager.MSG_STOP_LOG,
                        ClientLogManager.DELAY_GET_LOG)
            }

            ClientLogManager.MSG_STOP_LOG -> {
                ClientLogManager.release()
                ClientLogManager.mHandler?.sendEmptyMessage(ClientLogManager.MSG_UPLOAD_LOG)
            }
            ClientLogManager.MSG_UPLOAD_LOG -> ClientLogManager.uploadLogs()
        }
        false
    }) }

    @SuppressLint("CheckResult")
    internal fun uploadLogs() {
        // A logged-out user gets no upload, and the file stays on disk.
        if (!Personal.isLogged)
            return
        val file = File(mLogFileName)
        if (file.exists()) {
            val typeBody = RequestBody.create(MediaType.parse("multipart/form-data"), LogApi.CLIENT_LOG_TAG)
            val filesBody =  MultipartBody.Part.createFormData(
                    LogApi.CLIENT_LOG_TAG
                    , file.name
                    , RequestBody.create(MediaType.parse("text/plain"), file))

            // On success every pending message and callback on the shared handler is dropped,
            // cancelling any capture scheduled meanwhile; errors are only printed.
            LogApi.server.uploadErrorLog2(typeBody, filesBody)
                    //subscribeOn(Schedulers.io())指定的就是Observable发射事件的线程, 多次指定发射事件的线程只有第一次指定的有效
                    .subscribeOn(Schedulers.io())
                    //unsubscribeOn(), 多次指定取消订阅的线程只有第一次指定的有效
                    .unsubscribeOn(Schedulers.io())
                    //observeOn():指定的是下游操作符的线程
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response -> mHandler?.removeCallbacksAndMessages(null) }

                            , { e ->
                                e.printStackTrace()

                            })
        }
    }

    fun report() {
        // Removing a pending start collapses a burst of reports within 2 s into one capture.
        mHandler?.removeMessages(MSG_START_LOG)
        mHandler?.sendEmptyMessageDelayed(MSG_START_LOG, 2000L)
    }

    internal fun startLogs() {
        // Any previous dumper is stopped first, so a new start does not leave the old logcat
        // process running.
        release()
        mLogDumper = LogDumper()
        mLogDumper?.start()
    }

    internal fun release() {
        if (mLogDumper != null) {
            mLogDumper!!.stopLogs()
            mLogDumper = null
        }
    }

    class LogDumper : Thread() {

        private var logcatProc: Process? = null
        private var mRunning = true
        private var fos: FileOutputStream? = null

        /**
         * This runs on the creating thread, so the file and stream exist before start(). On any
         * error fos stays null and the copy loop writes nothing.
         */
        init {
            try {
                val dir = File(LOG_PATH_DIR)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val currentTime = System.currentTimeMillis()
                mLogFileName = LOG_PATH_DIR + currentTime + LOG_SUFFIX
                val file = File(mLogFileName)
                if (!file.exists() || !file.isFile) {
                    file.createNewFile()
                }

                fos = FileOutputStream(file)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun stopLogs() {
            // Destroying the process is what ends a read that is blocked waiting for output,
            // because the cleared flag is only checked between bytes.
            mRunning = false
            if (logcatProc != null) {
                logcatProc?.destroy()
                logcatProc = null
            }
            if (fos != null) {
                fos?.close()
                fos = null
            }
        }

        override fun run() {
            super.run()
            try {
                logcatProc = Runtime.getRuntime().exec(LOG_COMMAND)

                var i = 0
                // Bytes are copied one at a time until the stream ends or mRunning is cleared; a
                // null process or stream counts as end of input.
                while (mRunning && i != -1) {
                    i = logcatProc?.inputStream?.read() ?: -1
                    if (i != -1) {
                        fos?.write(i)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (logcatProc != null) {
                    logcatProc?.destroy()
                    logcatProc = null
                }
                if (fos != null) {
                    fos?.close()
                    fos = null
                }
            }
        }
    }

}
