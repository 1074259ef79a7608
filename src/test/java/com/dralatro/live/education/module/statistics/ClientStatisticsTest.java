/*
 * Exercises how ClientStatisticsManager batches page, login and event rows and sends them together
 * to the server's "metrics" list. A page or login row arriving while 50 or more rows are stored
 * triggers the send, and the app then deletes the rows it sent. The manager is a singleton that
 * outlives each test's app, so setUp clears its private isUploading flag by reflection. settle()
 * pumps the main looper so an upload's answer is handled before rows are counted.
 */
package com.dralatro.live.education.module.statistics;

import static com.dralatro.live.education.AppStart.await;
import static com.dralatro.live.education.AppStart.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.R;
import com.dralatro.live.education.activity.PushMessageActivity;
import com.dralatro.live.education.activity.PushMessageTest;
import com.dralatro.live.education.config.Personal;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ClientStatisticsTest {

    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(java.net.URI.create(AppConf.server).getPort());
        Personal.INSTANCE.setUid("0");
        // as in a freshly started app: no upload of an earlier test's app still under way
        Field uploading = ClientStatisticsManager.class.getDeclaredField("isUploading");
        uploading.setAccessible(true);
        uploading.setBoolean(ClientStatisticsManager.INSTANCE, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns a copy of every row the server received, or an empty array before the first upload.
     * The lock is needed because the server writes from another thread.
     */
    private JsonArray uploaded() {
        synchronized (server.data()) {
            JsonElement rows = server.data().get("metrics");
            return rows == null ? new JsonArray() : rows.getAsJsonArray().deepCopy();
        }
    }

    /**
     * Builds the JSON that onPage takes as the start of the named page.
     */
    private static JSONObject page(String name) throws Exception {
        return new JSONObject().put(Key.INSTANCE.getPAGE_NAME(), name).put(Key.INSTANCE.getPAGE_START(), true);
    }

    /** Lets the answer to an upload (if any) reach the app, which then deletes the rows it sent. */
    private static void settle() throws InterruptedException {
        // Forty rounds of idle plus 25 ms sleep give about a second of real time. In that time the
        // server's answer can arrive off the main thread and be posted to the looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private boolean has(String key, String value) {
        for (JsonElement row : uploaded()) {
            JsonObject o = row.getAsJsonObject();
            // Only rows of uid 10001, the id these tests expect after logging in as student1, are
            // counted.
            if (o.has(key) && value.equals(o.get(key).getAsString()) && "10001".equals(o.get("uid").getAsString())) return true;
        }
        return false;
    }

    @Test
    public void pagesAndEventsOfTheAppAreUploadedInOneBatch() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        // Opening and closing the message screen records a Page.MESSAGE row that must appear in
        // the first batch.
        PushMessageTest.menu(main, 0);
        follow(PushMessageActivity.class).findViewById(R.id.back_up).performClick();
        settle();
        for (int i = 0; i < 50; i++) {
            ClientStatisticsManager.INSTANCE.onPage(main, page("课程表"), new JSONObject());
        }
        await(() -> has(Key.INSTANCE.getPAGE_NAME(), Page.INSTANCE.getMESSAGE()));
        assertTrue(has(Key.INSTANCE.getLOGIN_TYPE(), "default"));
        // The count is at least 50 rather than exactly 50, because the login and message page rows
        // recorded earlier go up in the same batch.
        assertTrue(uploaded().size() >= 50);
        settle();
    }

    @Test
    public void onlyAPageOrLoginRowAtFiftyOrMoreSendsTheBatch() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        // Settling lets the login's rows be stored before the 50 page rows follow.
        settle();
        for (int i = 0; i < 50; i++) {
            ClientStatisticsManager.INSTANCE.onPage(main, page("课程表"), new JSONObject());
        }
        await(() -> uploaded().size() > 0);
        settle();
        int before = uploaded().size();
        assertTrue(before >= 50);

        Field dao = ClientStatisticsManager.class.getDeclaredField("statisticsDao");
        dao.setAccessible(true);
        // This counts the rows still stored after the first batch, read through the manager's
        // private DAO.
        long kept = ((org.greenrobot.greendao.AbstractDao<?, ?>) dao.get(ClientStatisticsManager.INSTANCE)).count();
        // Tops the store up to 48 rows. For example, kept = 2 gives 46 events. The next page makes
        // 49 and nothing is sent; event e48 makes 50 but is only an event; the page that follows
        // makes 51 and sends them all, hence before + 51.
        for (int i = 0; i < 48 - kept; i++) {
            ClientStatisticsManager.INSTANCE.onEvent(main, new JSONObject().put(Key.INSTANCE.getEVEBT_ID(), "e" + i), new JSONObject());
        }
        ClientStatisticsManager.INSTANCE.onPage(main, page("课程表"), new JSONObject());
        settle();
        assertEquals(before, uploaded().size());
        ClientStatisticsManager.INSTANCE.onEvent(main, new JSONObject().put(Key.INSTANCE.getEVEBT_ID(), "e48"), new JSONObject());
        settle();
        assertEquals(before, uploaded().size());

        ClientStatisticsManager.INSTANCE.onPage(main, page("课程表"), new JSONObject());
        await(() -> uploaded().size() == before + 51);
        settle();
    }

    @Test
    public void aRowRecordedWhileABatchIsSentIsKept() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        settle();
        for (int i = 0; i < 50; i++) {
            ClientStatisticsManager.INSTANCE.onPage(main, page("课程表"), new JSONObject());
        }
        // The "late" event is recorded right after the 50th page row has triggered a send. The
        // test checks that it is not deleted along with the sent rows.
        ClientStatisticsManager.INSTANCE.onEvent(main, new JSONObject().put(Key.INSTANCE.getEVEBT_ID(), "late"), new JSONObject());
        await(() -> uploaded().size() > 0);
        settle();
        // A second run of 50 pages starts another batch, which must carry the late row.
        for (int i = 0; i < 50; i++) {
            ClientStatisticsManager.INSTANCE.onPage(main, page("课程表"), new JSONObject());
        }
        await(() -> has(Key.INSTANCE.getEVEBT_ID(), "late"));
        settle();
    }
}
