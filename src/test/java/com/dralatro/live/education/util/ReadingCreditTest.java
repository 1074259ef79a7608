/*
 * Checks that reading lesson 401's study report long enough earns credits exactly once and shows a
 * reward dialog with the amounts. An instant read earns nothing and a 10.5-second read earns one
 * credit. A repeat 10.5-second read adds no credit and no new dialog. credited() counts the
 * server's credit entries for reference read:3:401. readReport drives the whole open, read and
 * back cycle against the replacement server.
 */
package com.dralatro.live.education.util;

import static com.dralatro.live.education.AppStart.await;
import static com.dralatro.live.education.AppStart.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.IDManager;
import com.dralatro.live.education.R;
import com.dralatro.live.education.activity.TestWebViewActivity;
import com.dralatro.live.education.config.Personal;
import com.dralatro.live.education.widget.CreditRewardDialog;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ReadingCreditTest {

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

    /** Opens lesson 401's study report from the main screen, reads it for the given (real) time and goes back. */
    private static void readReport(Activity main, long millis) throws Exception {
        Bundle lesson = new Bundle();
        lesson.putString("lessonId", "401");
        // The report is opened through IDManager's "study_report" route with the lesson id in a
        // Bundle. follow returns the activity this starts.
        IDManager.INSTANCE.dispatch(main, "study_report", lesson);
        TestWebViewActivity report = follow(TestWebViewActivity.class);
        // This is real sleep rather than looper time, because the report is timed in real time.
        Thread.sleep(millis);
        report.onBackPressed();
        // The report's result is handed to main by hand, with the study-report request code, so
        // main reacts as if the report had returned.
        shadowOf(main).callOnActivityResult(IDManager.REQUEST_CODE_STUDY_REPORT, shadowOf(report).getResultCode(), null);
        // These idle rounds give the credit request and its answer time to come back, as in
        // settle() elsewhere.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private int credited() {
        int n = 0;
        synchronized (server.data()) {
            for (JsonElement c : server.data().getAsJsonArray("credits")) {
                // String.valueOf gives the JSON text, so a string ref is compared with its quotes.
                // A missing ref becomes "null" and is not counted.
                if (String.valueOf(c.getAsJsonObject().get("ref")).equals("\"read:3:401\"")) n++;
            }
        }
        return n;
    }

    @Test
    public void aReportReadLongEnoughEarnsCreditsOnceAndTheDialogShowsThem() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        readReport(main, 0);
        assertEquals(0, credited());

        readReport(main, 10_500);
        // The wait holds until both the server-side credit and the dialog exist.
        await(() -> credited() == 1 && ShadowDialog.getLatestDialog() instanceof CreditRewardDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("查看学习报告", ((TextView) dialog.findViewById(R.id.tv_detail)).getText().toString());
        assertEquals("学分 +2", ((TextView) dialog.findViewById(R.id.tv_credit)).getText().toString());
        assertEquals("经验值 +2", ((TextView) dialog.findViewById(R.id.tv_exp)).getText().toString());
        dialog.findViewById(R.id.btn_receive).performClick();

        readReport(main, 10_500);
        assertEquals(1, credited());
        // The latest dialog is still the same object, so the third read showed no new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
