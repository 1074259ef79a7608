/*
 * Fetches one URL with OkHttp on a background call and streams the body into a named file,
 * creating the folder first if needed. The listener hears percentage progress while bytes arrive,
 * then either the saved file or the exception that stopped the download. Callbacks run on OkHttp's
 * worker threads, not the main thread, so a listener that updates views must switch threads
 * itself. get() returns one shared instance with one client.
 */
package com.dralatro.live.education.download

import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** Downloads a file over HTTP into a folder, reporting progress in percent. */
class DownloadUtil private constructor() {

    private val okHttpClient = OkHttpClient()

    fun download(url: String, saveDir: String, fileName: String, listener: OnDownloadListener) {
        val request = Request.Builder().url(url).build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onDownloadFailed(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                // A non-2xx status or a missing body is reported before any file is created; the
                // response is closed here because this early return skips the finally below.
                if (!response.isSuccessful || body == null) {
                    response.close()
                    listener.onDownloadFailed(IOException("download failed: HTTP ${response.code()}"))
                    return
                }
                try {
                    val dir = File(saveDir)
                    if (!dir.exists()) {
                        // If the folder cannot be made, opening the file below throws and the
                        // catch reports the failure.
                        dir.mkdirs()
                    }
                    val file = File(dir, fileName)
                    // contentLength is -1 when the server sends no length; progress is then never
                    // reported, only the final result.
                    val total = body.contentLength()
                    var sum = 0L
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buf = ByteArray(2048)
                            var len = input.read(buf)
                            while (len != -1) {
                                output.write(buf, 0, len)
                                sum += len
                                if (total > 0) {
                                    // Multiplying before dividing keeps integer precision: 1024 of
                                    // 4096 bytes gives 102400 / 4096 = 25.
                                    listener.onDownloading((sum * 100 / total).toInt())
                                }
                                len = input.read(buf)
                            }
                        }
                    }
                    listener.onDownloadSuccess(file)
                } catch (e: Exception) {
                    listener.onDownloadFailed(e)
                } finally {
                    // Releases the connection after both success and failure.
                    response.close()
                }
            }
        })
    }

    interface OnDownloadListener {
        fun onDownloadSuccess(file: File?)

        /** [progress] in percent. */
        fun onDownloading(progress: Int)

        fun onDownloadFailed(e: Exception?)
    }

    companion object {
        /**
         * Created on the first call to get(); lazy's default mode makes that creation thread-safe.
         */
        private val instance by lazy { DownloadUtil() }

        fun get(): DownloadUtil = instance
    }
}
