/*
 * Covers the discovery tab for student1 against a stub server started for each test. The first
 * test checks the reward pool text, the rank and the PK tip, claims the newcomer reward, and
 * checks the intents of the PK, rank and store entrances. The second test takes off a worn medal,
 * pages the credit history up to its limit and signs in for the day. Credits are checked on the
 * server side by summing student1's ledger entries rather than through the UI. Small helpers open
 * the tab, find a showing dialog by class and return the intent a tap starts.
 */
package com.dralatro.live.education.module.find;

import static com.dralatro.live.education.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.Pages;
import com.dralatro.live.education.R;
import com.dralatro.live.education.activity.TestWebViewActivity;
import com.dralatro.live.education.module.credit.wedget.CreditDialog;
import com.dralatro.live.education.module.credit.wedget.NewUserRewardDialog;
import com.dralatro.live.education.module.find.controller.FindFragment;
import com.dralatro.live.education.module.room.pk.ui.controller.PKDetailActivity;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FindTest {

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

    /**
     * Taps the tab and pauses so its requests land before the fragment's view is returned.
     */
    private View openFind(Activity main) throws Exception {
        main.findViewById(R.id.menu_find).performClick();
        Pages.pause();
        return Pages.page(main, FindFragment.class).getView();
    }

    /**
     * Sums add_credit over every ledger entry for uid 10001, read under the data's lock. Example:
     * 44 before sign-in plus the 6 credits for a third day running gives the 50 asserted later.
     */
    private int credit() {
        int sum = 0;
        synchronized (server.data()) {
            for (JsonElement c : server.data().getAsJsonArray("credits")) {
                JsonObject o = c.getAsJsonObject();
                if ("10001".equals(o.get("uid").getAsString())) sum += o.get("add_credit").getAsInt();
            }
        }
        return sum;
    }

    /**
     * Searches every dialog Robolectric recorded, since several may have been shown. Returns the
     * first of the given class that is still showing, or null.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return d;
        return null;
    }

    /**
     * Pauses so the tap is not taken for a double tap, taps, and returns the intent it started, or
     * null if it started none.
     */
    private static Intent opened(View entrance) throws Exception {
        Pages.pause();
        entrance.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void findShowsTheModulesAndTheNewcomerRewardAndOpensItsEntrances() throws Exception {
        synchronized (server.data()) {
            // student1 as a newcomer who has not had the reward yet
            server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("newcomer", true);
            server.data().getAsJsonArray("credits").get(0).getAsJsonObject().remove("ref");
        }
        View find = openFind(AppStart.logIn("student1", "123456"));
        TextView reward = find.findViewById(R.id.tv_score_reward);
        TextView rank = find.findViewById(R.id.view_entrance).findViewById(R.id.tv_rank);
        // 20 credits staked on lesson 404 form the only pool open in student1's courses
        await(() -> "最多可瓜分 20 学分".equals(reward.getText().toString()) && rank.getText().toString().startsWith("我的排名"));
        // The rank must be a number between the fixed words, not just text starting with them.
        assertTrue(rank.getText().toString().matches("我的排名 \\d+ 名"));
        assertEquals("赛季进行中，上直播开始 PK 吧！", ((TextView) find.findViewById(R.id.tv_pk_tip)).getText().toString());

        // The reward dialog appears without a tap. Its button claims the reward, which the toast
        // confirms and the ledger total of 64 records.
        await(() -> shown(NewUserRewardDialog.class) != null);
        shown(NewUserRewardDialog.class).findViewById(R.id.btn_reward).performClick();
        await(() -> "新人奖励领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(64, credit());

        Intent pk = opened(find.findViewById(R.id.cl_entrance_pk));
        assertEquals(PKDetailActivity.class.getName(), pk.getComponent().getClassName());
        // The PK entrance carries the season id the server reports as current, S2.
        assertEquals("S2", pk.getStringExtra("season_id"));
        Intent rankPage = opened(find.findViewById(R.id.cl_entrance_rank));
        // The rank page's URL is the configured rank address with uid=10001 appended directly; the
        // app adds no separator.
        assertEquals(AppConf.creditRankUrl + "uid=10001", rankPage.getStringExtra("url"));
        Intent store = opened(find.findViewById(R.id.cl_entrance_store));
        assertEquals(TestWebViewActivity.class.getName(), store.getComponent().getClassName());
        // The store page opens in the in-app web view, and only the URL's ending is checked.
        assertTrue(store.getStringExtra("url").endsWith("web/store?uid=10001"));
    }

    @Test
    public void medalsCanBeTakenOffTheCreditHistoryListsTheLedgerAndSigningInEarnsCredits() throws Exception {
        View find = openFind(AppStart.logIn("student1", "123456"));
        ViewGroup worn = find.findViewById(R.id.ll_medal);
        TextView credits = find.findViewById(R.id.tv_credit);
        // student1 wears medal 604 and has 44 credits
        await(() -> worn.getChildCount() == 1 && "44".equals(credits.getText().toString()));

        // Tapping the worn medal opens its dialog, whose take-off button must be visible for a
        // medal being worn; after the take-off the row empties.
        worn.getChildAt(0).performClick();
        Dialog medal = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, medal.findViewById(R.id.btn_unload).getVisibility());
        medal.findViewById(R.id.btn_unload).performClick();
        await(() -> worn.getChildCount() == 0);

        find.findViewById(R.id.btn_credit_desc).performClick();
        Dialog history = ShadowDialog.getLatestDialog();
        assertTrue(history instanceof CreditDialog);
        RecyclerView entries = history.findViewById(R.id.rcv_detail);
        // student1's ledger fills the first page of the history with seven entries.
        await(() -> entries.getAdapter().getItemCount() == 7);
        // pulling up asks for the page after those 7: nothing older is kept
        ViewGroup more = history.findViewById(R.id.credit_refresh_layout);
        // The refresh layout is laid out at 1080 by 1600 so the touches land inside it. A drag
        // from y 1000 up to 200 is a pull-up, which asks for the next page.
        more.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        more.layout(0, 0, 1080, 1600);
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 1000}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            more.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 500, e[1], 0));
        }
        // The server has no older entries, so the dialog shows its three-month-limit toast and
        // keeps its seven rows.
        await(() -> "只能获取最近三个月的学分明细哦～".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, entries.getAdapter().getItemCount());
        // Dismissing it leaves the sign-in dialog opened next as the latest one.
        history.dismiss();

        Pages.pause();
        find.findViewById(R.id.btn_check_in).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_attend).performClick();
        // the third day running gives 6 credits
        await(() -> find.findViewById(R.id.btn_checked_in).getVisibility() == View.VISIBLE);
        // The 44 credits from before plus 6 for the third day running.
        assertEquals(50, credit());
    }
}
