/*
 * Covers staking credits on lessons in the check-in screen. The test logs in as student1, opens
 * the find tab's entrance, follows PunchActivity and reads its lesson list and summary counts.
 * stake() picks an amount in the sign-up dialog and returns whichever dialog comes next. The test
 * checks the success and refusal dialogs, the joined and staked totals, and the join records in
 * the stub server's data. Pages supplies the click pause and the row and fragment lookups.
 */
package com.dralatro.live.education.module.punch;

import static com.dralatro.live.education.AppStart.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.Pages;
import com.dralatro.live.education.R;
import com.dralatro.live.education.module.find.controller.FindFragment;
import com.dralatro.live.education.module.punch.controller.PunchActivity;
import com.dralatro.live.education.module.punch.wedget.SignUpFailDialog;
import com.dralatro.live.education.module.punch.wedget.SignUpSuccessDialog;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PunchTest {

    /**
     * Stub server for the test; its punch_joins array is counted at the end.
     */
    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        // Resets the logged-out uid before the server starts, as the other tests do.
        com.dralatro.live.education.config.Personal.INSTANCE.setUid("0");
        server = ReplacementServer.start(URI.create(AppConf.server).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Stakes on the row's lesson with the option of the given id and returns the dialog that follows. */
    private static Dialog stake(RecyclerView courses, int row, int option) throws Exception {
        // The pause clears the app's click guard, so the sign-up click is not dropped after an
        // earlier one.
        Pages.pause();
        Pages.row(courses, row).findViewById(R.id.btn_sign_up).performClick();
        // Right after the click, the latest dialog is the stake dialog, and option is the id of
        // the amount's radio button.
        Dialog sign = ShadowDialog.getLatestDialog();
        ((RadioButton) sign.findViewById(option)).setChecked(true);
        sign.findViewById(R.id.btn_submit).performClick();
        // Waits until a different dialog becomes the latest one. The server's answer decides
        // whether it is the success or the fail dialog.
        await(() -> ShadowDialog.getLatestDialog() != sign);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void stakingCreditsOnALessonJoinsItsCheckInAndAStakeBeyondTheCreditsLeftIsRefused() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        main.findViewById(R.id.menu_find).performClick();
        Pages.pause();
        Pages.page(main, FindFragment.class).getView().findViewById(R.id.cl_entrance_punch).performClick();
        PunchActivity punch = AppStart.follow(PunchActivity.class);
        RecyclerView courses = punch.findViewById(R.id.recycler_punch_course);
        TextView joined = punch.findViewById(R.id.tv_count);
        TextView invested = punch.findViewById(R.id.tv_credit);
        // lessons 404 and 406 take stakes until they start; student1 has joined three check-ins with 25 credits
        await(() -> courses.getAdapter().getItemCount() == 2 && "3".equals(joined.getText().toString()));
        assertEquals("25", invested.getText().toString());

        // Row 0 accepts 30 credits from student1's balance.
        Dialog success = stake(courses, 0, R.id.radio_30);
        assertEquals(SignUpSuccessDialog.class, success.getClass());
        assertEquals("参加成功并且已投入 30 学分！", ((TextView) success.findViewById(R.id.tv_sign_up_success)).getText().toString());
        success.findViewById(R.id.btn_known).performClick();
        // After dismissal the summary reloads: 3 + 1 = 4 joined, and 25 + 30 = 55 credits staked.
        await(() -> "4".equals(joined.getText().toString()) && "55".equals(invested.getText().toString()));

        // 44 credits less 30 leaves 14
        Dialog refused = stake(courses, 1, R.id.radio_30);
        assertEquals(SignUpFailDialog.class, refused.getClass());
        // The refusal text must match the app's lack_credit string resource.
        assertEquals(punch.getString(R.string.lack_credit), ((TextView) refused.findViewById(R.id.tv_sign_up_fail)).getText().toString());
        int joins = 0;
        // Counted under the data lock. Four joins for uid 10001 mean the refused stake added no
        // record.
        synchronized (server.data()) {
            for (com.google.gson.JsonElement j : server.data().getAsJsonArray("punch_joins")) {
                if ("10001".equals(j.getAsJsonObject().get("uid").getAsString())) joins++;
            }
        }
        assertEquals(4, joins);
    }
}
