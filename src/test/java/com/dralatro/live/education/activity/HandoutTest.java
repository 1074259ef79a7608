/*
 * Tests the handout viewer in two modes, plus the failure case. In one mode a PDF link is rendered
 * by PDFView; in the other, a list of page images is shown in a RecyclerView. When the file cannot
 * be fetched, an error text appears. open dispatches the "handout" route with a lesson id, a link
 * and any image links, then returns the viewer that starts.
 */
package com.dralatro.live.education.activity;

import static com.dralatro.live.education.AppStart.await;
import static com.dralatro.live.education.AppStart.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.IDManager;
import com.dralatro.live.education.R;
import com.dralatro.live.education.config.Personal;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class HandoutTest {

    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(java.net.URI.create(AppConf.server).getPort());
        Personal.INSTANCE.setUid("0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * With no image links, an empty ArrayList is put rather than null.
     */
    private static PdfViewerActivity open(Activity main, String lessonId, String link, String... links) throws Exception {
        Bundle handout = new Bundle();
        handout.putString("lessonId", lessonId);
        handout.putString("link", link);
        handout.putStringArrayList("links", new ArrayList<>(Arrays.asList(links)));
        IDManager.INSTANCE.dispatch(main, "handout", handout);
        return follow(PdfViewerActivity.class);
    }

    @Test
    public void aPdfShowsItsPagesAndPageImagesAreLoaded() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        // Lesson 401's link points to a three-page PDF on the stub server.
        PdfViewerActivity pdf = open(main, "401", AppConf.server + "files/handout-401.pdf");
        PDFView view = pdf.findViewById(R.id.view_pdf);
        await(() -> view.getPageCount() == 3);
        // In PDF mode, both the error text and the image list stay hidden.
        assertEquals(View.GONE, pdf.findViewById(R.id.tv_error).getVisibility());
        assertEquals(View.GONE, pdf.findViewById(R.id.rcv_pdf).getVisibility());

        // Lesson 402 is opened with an empty link and two image URLs; the adapter holds one item
        // per URL.
        PdfViewerActivity images = open(main, "402", "", AppConf.server + "img/handout-402-1.png",
                AppConf.server + "img/handout-402-2.png");
        RecyclerView list = images.findViewById(R.id.rcv_pdf);
        assertEquals(2, list.getAdapter().getItemCount());
        // Picasso delivers its results in batches after a delay on its own looper: let the clock run
        await(() -> {
            // Each poll moves the paused main-looper clock 100 ms forward so delayed deliveries
            // become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A BitmapDrawable in the first row's image means a decoded bitmap reached the row.
            return list.getChildCount() > 0
                    && ((ImageView) list.getChildAt(0).findViewById(R.id.iv_pdf_item)).getDrawable() instanceof BitmapDrawable;
        });
    }

    @Test
    public void aHandoutThatCannotBeFetchedShowsTheError() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        // This PDF link is expected to fail to load, which leads to the error text.
        PdfViewerActivity pdf = open(main, "402", AppConf.server + "files/handout-402.pdf");
        TextView error = pdf.findViewById(R.id.tv_error);
        await(() -> "很抱歉，课前讲义加载失败！".equals(error.getText().toString()));
        // The loading image is hidden once the error is shown.
        assertEquals(View.GONE, pdf.findViewById(R.id.iv_chicken_loading).getVisibility());
    }
}
