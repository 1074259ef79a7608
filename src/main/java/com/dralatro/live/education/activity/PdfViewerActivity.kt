/*
 * Shows course handout material in one of two ways, chosen once in onCreate. When the intent
 * carries a non-empty list of links, that list goes to PdfPictureAdapter in the RecyclerView.
 * Otherwise it downloads the single link on an AsyncTask and renders it in PDFView. The activity
 * itself is the load, page-error and error listener for PDFView. Those callbacks stop the loading
 * animation that onCreate started, and then either show the failure text or hide the list and
 * error views.
 */
package com.dralatro.live.education.activity

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.dralatro.live.education.R
import java.io.BufferedInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class PdfViewerActivity : AppCompatActivity(), OnLoadCompleteListener, OnPageErrorListener, OnErrorListener {

    /**
     * Single URL from EXTRA_PDF_LINK, or "" when the extra is absent; it is read only when
     * mPDFLinks is empty.
     */
    private var mPDFLink  = ""
    /**
     * Links from EXTRA_PDF_LINKS; a non-empty list skips the download entirely.
     */
    private var mPDFLinks = arrayListOf<String>()
    private var mAdapter  : PdfPictureAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        mPDFLink  = intent.getStringExtra(EXTRA_PDF_LINK) ?: ""
        mPDFLinks = intent.getStringArrayListExtra(EXTRA_PDF_LINKS) ?: arrayListOf()
        mAdapter  = PdfPictureAdapter(this)
        findViewById<Button>(R.id.tv_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rcv_pdf).apply {
            layoutManager = LinearLayoutManager(context)
            adapter       = mAdapter
        }
        // For example, an intent with two links goes to the adapter, and an intent with none
        // fetches mPDFLink.
        if (mPDFLinks.isNotEmpty()) {
            mAdapter?.notify(mPDFLinks)
        } else {
            // The error text and loading image are both shown while the download runs;
            // loadComplete or an error callback settles them later.
            findViewById<TextView>(R.id.tv_error).visibility              = View.VISIBLE
            findViewById<ImageView>(R.id.iv_chicken_loading).visibility = View.VISIBLE
            val chickenDrawable = findViewById<ImageView>(R.id.iv_chicken_loading).drawable
            if (chickenDrawable is AnimationDrawable) {
                chickenDrawable.start()
            }
            // With an empty mPDFLink, URL("") throws inside doInBackground, the exception is
            // caught, and null reaches onPostExecute.
            AsyncPdfStream().execute(mPDFLink)
        }
    }

    /**
     * Replaces the loading image with the failure message and the empty-course icon drawn above
     * the text.
     */
    override fun onError(t: Throwable?) {
        findViewById<ImageView>(R.id.iv_chicken_loading).apply {
            visibility = View.GONE
            // The local copy lets the smart cast to AnimationDrawable apply, since the view's
            // drawable property is not stable.
            val drawable = drawable
            if (drawable is AnimationDrawable) {
                drawable.stop()
            }
        }
        findViewById<TextView>(R.id.tv_error).apply {
            visibility = View.VISIBLE
            text       = "很抱歉，课前讲义加载失败！"
            setCompoundDrawablesWithIntrinsicBounds(null,ContextCompat.getDrawable(this@PdfViewerActivity, R.drawable.ic_course_empty),null,null)
        }
    }

    /**
     * A failure on a single page gets the same treatment as a whole-document failure.
     */
    override fun onPageError(page: Int, t: Throwable?) {
        findViewById<ImageView>(R.id.iv_chicken_loading).apply {
            visibility = View.GONE
            val drawable = drawable
            if (drawable is AnimationDrawable) {
                drawable.stop()
            }
        }
        findViewById<TextView>(R.id.tv_error).apply {
            visibility = View.VISIBLE
            text       = "很抱歉，课前讲义加载失败！"
            setCompoundDrawablesWithIntrinsicBounds(null,ContextCompat.getDrawable(this@PdfViewerActivity, R.drawable.ic_course_empty),null,null)
        }
    }

    /**
     * Hides the link list and the error text so that only the rendered PDFView remains visible.
     */
    override fun loadComplete(nbPages: Int) {
        findViewById<RecyclerView>(R.id.rcv_pdf).visibility = View.GONE
        findViewById<TextView>(R.id.tv_error).visibility    = View.GONE
        findViewById<ImageView>(R.id.iv_chicken_loading).apply {
            visibility = View.GONE
            val drawable = drawable
            if (drawable is AnimationDrawable) {
                drawable.stop()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the document that PDFView holds once the activity is gone.
        findViewById<PDFView>(R.id.view_pdf).recycle()
    }

    override fun onBackPressed() {
        // Result code 4097 is set only on a system back press; the tv_back button calls finish()
        // without setting any result.
        setResult(4097)
        super.onBackPressed()
    }

    /**
     * The class is inner because it needs the activity for findViewById and as the listener; that
     * is why the lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    inner class AsyncPdfStream : AsyncTask<String, Void, InputStream?>() {
        override fun doInBackground(vararg params: String?): InputStream? {
            return try {
                // Only params[0] is used; a non-200 response or any exception yields null.
                val connection = URL(params[0]).openConnection() as HttpURLConnection
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    // The stream is returned still open and is read later by PDFView after
                    // onPostExecute.
                    BufferedInputStream(connection.inputStream)
                } else null
            } catch (e: Exception) {
                null
            }
        }

        override fun onPostExecute(result: InputStream?) {
            super.onPostExecute(result)
            findViewById<PDFView>(R.id.view_pdf).apply {
                // Setting all three zoom levels to 1 pins the document at scale 1.
                maxZoom = 1f
                midZoom = 1f
                minZoom = 1f
                fromStream(result)
                    .onLoad(this@PdfViewerActivity)
                    .onPageError(this@PdfViewerActivity)
                    .onError(this@PdfViewerActivity)
                    .spacing(5)
                    .load()
            }
        }
    }

    companion object {
        /**
         * Keys for the intent extras that a caller uses to pass one link or a list of links.
         */
        const val EXTRA_PDF_LINK  = "link"
        const val EXTRA_PDF_LINKS = "links"
    }
}
