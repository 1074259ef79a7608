/*
 * Checks that the main screen's error-report menu item shows its confirmation toast at once, while
 * the collected client log reaches the replacement server only after a delay, tagged with the user
 * id and log type. Each test starts the server on the port in AppConf.server, resets the uid in
 * the Personal singleton, and stops the server afterwards.
 */
package com.dralatro.live.education.module.statistics;

import static com.dralatro.live.education.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.activity.PushMessageTest;
import com.dralatro.live.education.config.Personal;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ClientLogTest {

    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        // The port comes from AppConf.server so the app's requests go to this server.
        server = ReplacementServer.start(java.net.URI.create(AppConf.server).getPort());
        Personal.INSTANCE.setUid("0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns a snapshot of the first uploaded log, or null while the server has stored none (key
     * missing or array empty). The lock and the deepCopy keep the assertions apart from the server
     * thread's later writes.
     */
    private JsonObject kept() {
        synchronized (server.data()) {
            JsonElement logs = server.data().get("client_logs");
            return logs == null || logs.getAsJsonArray().size() == 0 ? null
                    : logs.getAsJsonArray().get(0).getAsJsonObject().deepCopy();
        }
    }

    @Test
    public void theMenusErrorReportUploadsTheCollectedLog() throws Exception {
        Activity main = AppStart.logIn("student2", "abc123");
        PushMessageTest.menu(main, 2);
        assertEquals("错误报告已提交，感谢您的合作", ShadowToast.getTextOfLatestToast());
        // Two seconds of looper time are not enough for the upload. Only after a further 30
        // seconds does await find the log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(kept() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> kept() != null);
        JsonObject log = kept();
        assertEquals("10002", log.get("F_user_id").getAsString());
        assertEquals("2", log.get("F_log_type").getAsString());
        // The kept file name is only checked for its .log suffix.
        assertTrue(log.get("filename").getAsString().endsWith(".log"));
    }
}
