/*
 * Verifies the web pages the app opens in TestWebViewActivity. On the study report page, the
 * JavaScript bridge starts the right screens and passes an uploaded camera photo back to the page.
 * Every page URL the app links to must lie under AppConf.server and be served as HTML by the stub.
 * loaded reads the last URL given to the shadow WebView, and get downloads a URL and fails unless
 * the status is 200.
 */
package com.dralatro.live.education.activity;

import static com.dralatro.live.education.AppStart.await;
import static com.dralatro.live.education.AppStart.follow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.IDManager;
import com.dralatro.live.education.R;
import com.dralatro.live.education.config.Personal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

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
     * Returns null until the WebView has been asked to load something.
     */
    static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.test_webview)).getLastLoadedUrl();
    }

    static byte[] get(String url) throws Exception {
        // The URL goes through URI.toASCIIString, which percent-encodes any non-ASCII characters
        // before URL opens a connection.
        HttpURLConnection c = (HttpURLConnection) new URL(new java.net.URI(url).toASCIIString()).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            // Reads until read reports no more bytes (-1 at the end of the stream), copying each
            // chunk into the buffer.
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * Each call removes the next started intent from the shadow's queue, so successive calls
     * return intents in the order they were started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void studyReportPageReachesTheAppAndUploadsAPhoto() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        Bundle lesson = new Bundle();
        lesson.putString("lessonId", "401");
        IDManager.INSTANCE.dispatch(main, "study_report", lesson);
        TestWebViewActivity web = follow(TestWebViewActivity.class);
        String page = new String(get(loaded(web)), StandardCharsets.UTF_8);
        // &#39; is the HTML-escaped single quote, so the lesson id must appear inside an escaped
        // toClassCase call, and the page must also define setImgWithUpload.
        assertTrue(page, page.contains("toClassCase(&#39;401&#39;)") && page.contains("setImgWithUpload"));

        // The object the activity registered under the name subjectdetail is taken from the shadow
        // and called directly, as the page's script would call it.
        JavaScriptInterfaces bridge = (JavaScriptInterfaces) shadowOf((WebView) web.findViewById(R.id.test_webview))
                .getJavascriptInterface("subjectdetail");
        bridge.toSubjectDetail("201");
        Intent course = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("201", course.getStringExtra("courseId"));
        bridge.toClassCase("401");
        assertEquals("401", nextStarted().getStringExtra("lessonId"));

        // With true, getImageType must start an image-capture intent.
        bridge.getImageType(true, "report-401");
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0};
        // The photo bytes are written to _image.png in the external cache before the camera result
        // is delivered, so the app finds a file to upload.
        Files.write(new File(web.getExternalCacheDir(), "_image.png").toPath(), photo);
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The matcher starts on empty input and is reset on each poll. Group 1 captures the URL
        // passed to the page together with the report-401 tag given to getImageType.
        Matcher call = Pattern.compile("javascript:setImgWithUpload\\('(.+)','report-401'\\)").matcher("");
        await(() -> call.reset(String.valueOf(loaded(web))).matches());
        // Downloading that URL must return exactly the bytes written as the photo.
        assertArrayEquals(photo, get(call.group(1)));

        bridge.finishView();
        assertTrue(web.isFinishing());
    }

    @Test
    public void everyPageTheAppLinksToIsServed() throws Exception {
        Activity main = AppStart.logIn("student2", "abc123");
        List<String> pages = new ArrayList<>();
        // These actions are dispatched with a null bundle.
        for (String action : new String[]{"credit_rank", "credit_strategy", "function_intro"}) {
            IDManager.INSTANCE.dispatch(main, action, null);
            pages.add(loaded(follow(TestWebViewActivity.class)));
        }
        main.findViewById(R.id.tv_schedule).performClick();
        pages.add(loaded(follow(TestWebViewActivity.class)));
        // Switching to the find tab and waiting for the rank text ensures the entrance data has
        // loaded before the store entrance is tapped.
        main.findViewById(R.id.menu_find).performClick();
        TextView rank = main.findViewById(R.id.view_entrance).findViewById(R.id.tv_rank);
        await(() -> rank.getText().toString().startsWith("我的排名"));
        main.findViewById(R.id.cl_entrance_store).performClick();
        pages.add(loaded(follow(TestWebViewActivity.class)));
        // A VIEW intent for this deep link must resolve through the manifest to
        // TestWebViewActivity.
        Intent expert = new Intent(Intent.ACTION_VIEW, Uri.parse("education://teacher-app.example/webview"));
        assertEquals(TestWebViewActivity.class.getName(),
                main.getPackageManager().resolveActivity(expert, 0).activityInfo.name);
        Activity web = Robolectric.buildActivity(TestWebViewActivity.class, expert).setup().get();
        await(() -> loaded(web) != null);
        pages.add(loaded(web));
        pages.add(AppConf.protocol);
        pages.add(AppConf.privacyUrl);

        // Pages hold, in order: indices 0 to 2 for the dispatched actions, 3 for the schedule, 4
        // for the store, 5 for the deep link, and 6 and 7 for the protocol and privacy URLs.
        for (String url : pages) {
            assertTrue(url, url.startsWith(AppConf.server));
            assertTrue(url, new String(get(url), StandardCharsets.UTF_8).startsWith("<!DOCTYPE html>"));
        }
        // Index 3 is the schedule page and index 4 the store, each checked for its expected query
        // ending.
        assertTrue(pages.get(3), pages.get(3).endsWith("sid=10002"));
        assertTrue(pages.get(4), pages.get(4).endsWith("web/store?uid=10002"));
    }
}
