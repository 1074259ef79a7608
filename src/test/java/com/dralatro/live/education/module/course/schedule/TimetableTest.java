/*
 * Exercises a logged-in student's timetable page against a stub server started for each test.
 * Today's lessons open a PDF handout and the live room. Paging by week stops with a toast past the
 * server's last lesson. A day picked in the month calendar leads to a finished lesson's replay and
 * image handout. The load service moves through its empty, error and reloaded states. The UI tests
 * that need a connection fake an active Wi-Fi network before opening the page. The last three
 * tests call app helpers directly: hash-set identity of messages, parsing of a date string and the
 * end of a week.
 */
package com.dralatro.live.education.module.course.schedule;

import static com.dralatro.live.education.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.Pages;
import com.dralatro.live.education.R;
import com.dralatro.live.education.activity.LiveActivity;
import com.dralatro.live.education.activity.PdfViewerActivity;
import com.dralatro.live.education.data.HomepageMessage;
import com.dralatro.live.education.module.course.schedule.controller.ClassScheduleFragment;
import com.dralatro.live.education.module.replay.ReplayActivity;
import com.dralatro.live.education.util.CommonUtilKt;
import com.dralatro.live.education.util.EmptyCallback;
import com.dralatro.live.education.util.ErrorCallback;
import com.google.gson.JsonArray;

import java.net.URI;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    /**
     * Kept as a field because the reload test stops the server and starts a new one on this same
     * port.
     */
    private final int port = URI.create(AppConf.server).getPort();
    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        com.dralatro.live.education.config.Personal.INSTANCE.setUid("0");
        server = ReplacementServer.start(port);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in, taps the course tab and returns the timetable fragment that the tab shows.
     */
    private ClassScheduleFragment openTimetable() throws Exception {
        android.app.Activity main = AppStart.logIn("student1", "123456");
        main.findViewById(R.id.menu_course).performClick();
        return Pages.page(main, ClassScheduleFragment.class);
    }

    /**
     * Returns the oldest recorded start intent not yet taken, removing it, or null when none is
     * left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Installs a connected Wi-Fi network as the active one in the connectivity shadow, so the
     * app's connectivity checks see a connection.
     */
    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void todaysLessonsOpenTheirHandoutAndTheLiveRoomAndWeeksPageWithinTheServersRange() throws Exception {
        onWifi();
        ClassScheduleFragment timetable = openTimetable();
        RecyclerView list = timetable.getView().findViewById(R.id.rcv_course);
        // lessons 403 (with a PDF handout) and 411 are live now
        await(() -> list.getAdapter().getItemCount() >= 2);

        // Row 0 is lesson 403, the live lesson that has a PDF handout.
        View first = Pages.row(list, 0);
        // Lets pending work land before the tap, so the tap is neither early nor taken for a
        // double tap.
        Pages.pause();
        ((ViewGroup) first.findViewById(R.id.cl_options)).getChildAt(0).performClick();
        Intent handout = nextStarted();
        assertEquals(PdfViewerActivity.class.getName(), handout.getComponent().getClassName());
        // Only the file name at the end is checked, so the assertion does not depend on the
        // server's host or path.
        assertTrue(handout.getStringExtra("link").endsWith("handout-403.pdf"));

        Pages.pause();
        // Tapping the row itself, rather than one of its options, opens the live room for the same
        // lesson.
        first.performClick();
        Intent live = nextStarted();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("403", live.getStringExtra(LiveActivity.Companion.getEXTRA_COURSE_ID()));

        // the server's range ends with lesson 404, a week from today: its week is shown, the next is refused
        // (one more when the first week paged into has its month's lessons still loading)
        View next = timetable.getView().findViewById(R.id.btn_next);
        // Four clicks bound the loop. Two are needed to reach lesson 404's week and be refused,
        // and a third when a month is still loading. If the toast never appears, the loop ends and
        // the assert below fails instead of the test hanging.
        int clicks = 0;
        while (clicks < 4 && !"没有课程了".equals(ShadowToast.getTextOfLatestToast())) {
            next.performClick();
            // Settling after each click lets a refusal toast be posted before the loop condition
            // reads it.
            Pages.settle();
            clicks++;
        }
        assertEquals("没有课程了", ShadowToast.getTextOfLatestToast());
        // At least two clicks prove that the last week was paged into before the refusal came.
        assertTrue(clicks >= 2);
    }

    @Test
    public void theMonthCalendarPicksADayWhoseFinishedLessonOpensItsReplayAndItsImageHandout() throws Exception {
        onWifi();
        ClassScheduleFragment timetable = openTimetable();
        RecyclerView list = timetable.getView().findViewById(R.id.rcv_course);
        await(() -> list.getAdapter().getItemCount() >= 2);
        // The grid is measured, laid out and drawn off screen at 700 by 600. With seven columns
        // and six rows that gives 100-pixel cells, which the tap arithmetic below assumes.
        timetable.getView().findViewById(R.id.btn_month_calendar).performClick();
        Dialog month = ShadowDialog.getLatestDialog();
        View grid = ((ViewGroup) month.findViewById(R.id.calendar)).getChildAt(0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 700, 600);
        grid.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)));
        // the month grid starts on the Sunday before the 1st; two days ago had lesson 402
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // getDayOfWeek runs from 1 for Monday to 7 for Sunday, so the result modulo 7 is the
        // number of days between the 1st and the Sunday before it. Example: the 1st is a Wednesday
        // (3) and two days ago is the 10th, so cell = 3 + 9 = 12, which is row 1, column 5.
        int cell = (int) ChronoUnit.DAYS.between(first.minusDays(first.getDayOfWeek().getValue() % 7), LocalDate.now().minusDays(2));
        // A single ACTION_UP at the cell's centre (x 550, y 150 in that example) picks the day,
        // and the dialog closing right after shows the pick took effect.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell % 7 * 100 + 50, cell / 7 * 100 + 50, 0));
        assertFalse(month.isShowing());
        // 402 is over: it offers more than its handout, its replay among them
        await(() -> ((ViewGroup) Pages.row(list, 0).findViewById(R.id.cl_options)).getChildCount() > 1);
        Pages.pause();
        ((ViewGroup) Pages.row(list, 0).findViewById(R.id.cl_options)).getChildAt(0).performClick();
        Intent handout = nextStarted();
        assertEquals(PdfViewerActivity.class.getName(), handout.getComponent().getClassName());
        // An image handout is passed as a list of links, two here, instead of the single link
        // extra that a PDF handout uses.
        assertEquals(2, handout.getStringArrayListExtra("links").size());

        Pages.pause();
        // For a lesson that is over, tapping the row starts the replay screen rather than the live
        // room.
        Pages.row(list, 0).performClick();
        Intent replay = nextStarted();
        assertEquals(ReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("402", replay.getStringExtra(ReplayActivity.Companion.getEXTRA_LESSON()));
    }

    @Test
    public void aDayWithoutLessonsShowsTheEmptyViewAFailedLoadTheErrorViewAndReloadWorks() throws Exception {
        // The stub's data is edited under its own lock. Iterating backward keeps the remaining
        // indices valid as the two lessons held today, 403 and 411, are removed.
        synchronized (server.data()) {
            JsonArray lessons = server.data().getAsJsonArray("lessons");
            for (int i = lessons.size() - 1; i >= 0; i--) {
                String id = lessons.get(i).getAsJsonObject().get("id").getAsString();
                if (id.equals("403") || id.equals("411")) lessons.remove(i);
            }
        }
        ClassScheduleFragment timetable = openTimetable();
        // With no lesson left for today, the load service switches to its empty callback.
        await(() -> timetable.getLoadService().getCurrentCallback() == EmptyCallback.class);
        TextView empty = timetable.getView().findViewById(R.id.tv_callback_empty);
        assertEquals("暂无课程", empty.getText().toString());

        // With the server down, the reload started by tapping the empty view's container fails,
        // and the error callback replaces the empty one.
        server.stop();
        ((View) empty.getParent()).performClick();
        await(() -> timetable.getLoadService().getCurrentCallback() == ErrorCallback.class);

        // A new server on the same port is expected to serve today's lessons again, so the next
        // reload clears the callback to null and fills the list.
        server = ReplacementServer.start(port);
        ((View) timetable.getView().findViewById(R.id.tv_callback_error).getParent()).performClick();
        RecyclerView list = timetable.getView().findViewById(R.id.rcv_course);
        await(() -> timetable.getLoadService().getCurrentCallback() == null && list.getAdapter().getItemCount() >= 2);
    }

    @Test
    public void aMessageWithTheSameIdAndTypeIsOneEntryInASetWhateverItsTimeOrPosition() {
        // The two messages differ only in the second argument and the text. The set keeps just one
        // of them, and setting the position after insertion must not change the hash, or contains
        // would miss the entry.
        HomepageMessage first = new HomepageMessage(7, 100L, "", 1, "早上好", 2, "", null, null, null, null, null);
        java.util.Set<HomepageMessage> set = new java.util.HashSet<>();
        set.add(first);
        set.add(new HomepageMessage(7, 200L, "", 1, "晚上好", 2, "", null, null, null, null, null));
        first.setPosition(HomepageMessage.POSITION_FIRST);
        assertEquals(1, set.size());
        assertTrue(set.contains(first));
    }

    @Test
    public void aLessonsStartParsesToItsEpochMilliseconds() throws Exception {
        String start = "2026-05-01 08:00:00";
        // Both sides parse in the default time zone, so the assertion holds whatever zone the test
        // runs in.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start).getTime(),
                CommonUtilKt.getStringToDate(start, "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void aWeeksEndIsItsSundayAtTheLastSecond() throws Exception {
        Calendar wednesday = Calendar.getInstance();
        // 16 December 2026 is a Wednesday, so the expected end is the following Sunday, the 20th,
        // at 23:59:59 with zero milliseconds, and weeks here run Monday to Sunday.
        wednesday.setTime(new GregorianCalendar(2026, Calendar.DECEMBER, 16, 9, 30).getTime());
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 20, 23, 59, 59).getTimeInMillis(),
                com.dralatro.live.education.util.CalendarUtilsKt.getWeekEndTime(wednesday));
    }
}
