/*
 * Checks the app for a student without a schoolbag account. The check helper reports the personal
 * mode, with the account neither logged in nor paid. The sync screen, built on its own, shows its
 * error block with a login button and closes on cancel. A stub server is started before the uid is
 * reset and stopped after each test.
 */
package com.dralatro.live.education.module.ebag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.R;
import com.dralatro.live.education.config.Personal;
import com.dralatro.live.education.module.ebag.controller.EbagSyncActivity;
import com.dralatro.live.education.module.ebag.util.EBagCheckHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class EbagSyncTest {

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

    @Test
    public void withoutTheSchoolbagAccountTheAppStaysPersonalAndTheSyncScreenAsksToLogIn() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        EBagCheckHelper helper = EBagCheckHelper.INSTANCE;
        // For this user check returns the personal-use type, and the two boolean checks that
        // follow are both false.
        assertEquals(helper.getTYPE_USE_PERSONAL(), helper.check(main));
        assertFalse(helper.checkEBagLogined(main));
        assertFalse(helper.checkEBagPaid(main));

        // the plain intent BaseActivity starts when the schoolbag account changes
        EbagSyncActivity sync = Robolectric.buildActivity(EbagSyncActivity.class).setup().get();
        // Right after setup, with no account, the error block is visible and the loading block
        // gone, so no waiting is needed here.
        assertEquals(View.VISIBLE, sync.findViewById(R.id.ll_sync_error).getVisibility());
        assertEquals(View.GONE, sync.findViewById(R.id.ll_sync_loading).getVisibility());
        assertEquals("读取失败，请先登录智慧课堂账号", ((TextView) sync.findViewById(R.id.tv_sync_error)).getText().toString());
        Button toSchoolbag = sync.findViewById(R.id.btn_sync_bag);
        assertEquals("前往登录", toSchoolbag.getText().toString());
        // Drains every intent recorded so far, the login's included, so the null asserted below
        // can only concern the button's tap.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        toSchoolbag.performClick();
        // Tapping the login button starts no activity through the application.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        sync.findViewById(R.id.btn_sync_cancel).performClick();
        // Cancel finishes the sync screen.
        assertTrue(sync.isFinishing());
    }
}
