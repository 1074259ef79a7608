/*
 * Exercises push messages. Messages delivered as broadcasts raise the main screen's badge and are
 * listed newest first on the message page. A message opens its course, and a deletion is still in
 * effect when the page is opened again. A message page that has been destroyed must not react to
 * later pushes. menu is public and static, so other test classes can also open entries of the main
 * screen's "more" menu.
 */
package com.dralatro.live.education.activity;

import static com.dralatro.live.education.AppStart.await;
import static com.dralatro.live.education.AppStart.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.R;
import com.dralatro.live.education.config.Personal;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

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

    /** Taps an item of the main screen's "more" menu (message, order, error report, function introduction). */
    public static void menu(Activity main, int position) throws Exception {
        // Zeroes the static mLastClickTime field by reflection and moves the clock forward a
        // second, so a check that compares click times against it lets the menu tap through.
        Field lastClick = Class.forName("com.dralatro.live.education.util.CommonUtilKt").getDeclaredField("mLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.findViewById(R.id.btn_menu).performClick();
        // The menu opens as a popup whose content view is a RecyclerView. The list is measured (at
        // most 1000 by 2000) and laid out here so that view holders exist for the lookup below.
        RecyclerView items = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, items.getMeasuredWidth(), items.getMeasuredHeight());
        // A second step of the clock keeps the item tap from counting as too close to the menu
        // tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The tap goes to the row's btn child, not to the row view itself.
        items.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn).performClick();
    }

    /**
     * Wraps the JSON in a MiPushMessage and broadcasts the receive action, addressed to the app's
     * own package, so the app's receiver handles it as a delivered push.
     */
    private static void push(String json) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(json);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("message", message));
    }

    private static View row(RecyclerView list, int position) {
        // Idles the main looper first so pending adapter updates and layout run before a view
        // holder is requested.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pushedMessagesAreListedNewestFirstOpenTheirCourseAndCanBeDeleted() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        // The two publish times are 3600 seconds apart. The later one is the type 2 message, which
        // must land in row 0.
        push("{\"publish_time\":1700000000,\"type\":1,\"content\":\"第1讲 有理数 今晚19:00开课\",\"courseid\":\"201\"}");
        push("{\"publish_time\":1700003600,\"type\":2,\"content\":\"系统将于今晚维护\",\"courseid\":\"\"}");
        View badge = main.findViewById(R.id.is_receive_message);
        await(() -> badge.getVisibility() == View.VISIBLE);

        menu(main, 0);
        PushMessageActivity messages = follow(PushMessageActivity.class);
        // Opening the message page clears the badge.
        assertEquals(View.GONE, badge.getVisibility());
        RecyclerView list = messages.findViewById(R.id.push_message_recyerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("系统消息", ((TextView) row(list, 0).findViewById(R.id.push_message_title)).getText().toString());
        assertEquals("课程提醒", ((TextView) row(list, 1).findViewById(R.id.push_message_title)).getText().toString());

        // Moves the clock so the row tap is not taken as a repeat of the earlier click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row(list, 1).performClick();
        Intent course = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("201", course.getStringExtra("courseId"));

        // Enters delete mode, selects row 0 (the newer system message), then confirms, which
        // leaves one item.
        messages.findViewById(R.id.delete_msg).performClick();
        row(list, 0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        messages.findViewById(R.id.push_msg_del_ok).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        messages.findViewById(R.id.back_up).performClick();
        // Reopening the page shows only the course reminder, so the deletion outlasts the closed
        // page and its adapter.
        menu(main, 0);
        RecyclerView kept = follow(PushMessageActivity.class).findViewById(R.id.push_message_recyerview);
        assertEquals(1, kept.getAdapter().getItemCount());
        assertEquals("第1讲 有理数 今晚19:00开课", ((TextView) row(kept, 0).findViewById(R.id.push_message_content)).getText().toString());
    }

    @Test
    public void aClosedMessagePageIsNotReloadedByLaterPushes() throws Exception {
        // Built directly without logging in, then taken through pause, stop and destroy before any
        // push arrives.
        ActivityController<PushMessageActivity> page = Robolectric.buildActivity(PushMessageActivity.class).setup();
        RecyclerView list = page.get().findViewById(R.id.push_message_recyerview);
        page.pause().stop().destroy();
        push("{\"publish_time\":1700000000,\"type\":2,\"content\":\"系统将于今晚维护\",\"courseid\":\"\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The list reference from before the destroy still has an empty adapter after the push is
        // processed.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
