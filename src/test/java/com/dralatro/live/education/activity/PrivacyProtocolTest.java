/*
 * Checks the privacy protocol dialog that follows login. Declining it finishes the main screen. A
 * stored agreement for another uid does not count for the current user. Agreeing needs the
 * checkbox ticked, after which a course recommendation dialog can enrol the student on the stub
 * server. Tests hold the monitor of server.data() while they read or edit the server's JSON data.
 */
package com.dralatro.live.education.activity;

import static com.dralatro.live.education.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.R;
import com.dralatro.live.education.module.credit.wedget.CourseRecommendDialog;
import com.dralatro.live.education.widget.PrivacyProtocolDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyProtocolTest {

    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        com.dralatro.live.education.config.Personal.INSTANCE.setUid("0");
        server = ReplacementServer.start(URI.create(AppConf.server).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void decliningThePrivacyProtocolClosesTheMainScreen() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        // getLatestDialog returns the most recently shown dialog; the protocol dialog is expected
        // directly after login.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyProtocolDialog);
        privacy.findViewById(R.id.btn_disagree).performClick();
        // Finishing may wait for queued work, so the state is polled instead of asserted at once.
        await(main::isFinishing);
    }

    @Test
    public void aUidInsideAnotherAgreedUidStillGetsThePrivacyProtocol() throws Exception {
        // another user of this tablet, 100012, agreed before
        RuntimeEnvironment.getApplication().getSharedPreferences("educations", Context.MODE_PRIVATE)
                .edit().putString("privacy", ",100012").commit();
        // The stored list of agreed uids holds only a different uid, so this login must still be
        // asked.
        AppStart.logIn("student1", "123456");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyProtocolDialog);
    }

    @Test
    public void agreeingNeedsTheTickAndThenTheCourseRecommendationSignsUp() throws Exception {
        // student2 moved to grade 7, where free course 201 is still to come
        synchronized (server.data()) {
            // The second users record is edited before login, so the app reads the changed grade
            // when it decides what to recommend.
            server.data().getAsJsonArray("users").get(1).getAsJsonObject().addProperty("grade", "7");
        }
        AppStart.logIn("student2", "abc123");
        com.dralatro.live.education.Pages.settle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyProtocolDialog);

        // Agreeing without the tick shows the tip and leaves the dialog open.
        privacy.findViewById(R.id.btn_agree).performClick();
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.view_tip).getVisibility());
        assertTrue(privacy.isShowing());

        ((CheckBox) privacy.findViewById(R.id.cb_privacy)).setChecked(true);
        // With the box ticked, the same button closes the dialog.
        privacy.findViewById(R.id.btn_agree).performClick();
        assertFalse(privacy.isShowing());
        await(() -> ShadowDialog.getLatestDialog() instanceof CourseRecommendDialog);
        Dialog recommend = ShadowDialog.getLatestDialog();
        recommend.findViewById(R.id.btn_sign_up).performClick();
        // The course list becoming visible is taken as the point where the sign-up request has
        // finished.
        await(() -> recommend.findViewById(R.id.cl_course_list).getVisibility() == View.VISIBLE);
        boolean enrolled = false;
        synchronized (server.data()) {
            // Scans that user's course ids for 201; the |= keeps enrolled true once any entry
            // matches.
            for (JsonElement c : server.data().getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonArray("courses")) {
                enrolled |= "201".equals(c.getAsString());
            }
        }
        assertTrue(enrolled);
    }
}
