/*
 * Tests the live room of student3 (uid 10003), entered the way a user does, from the living row of
 * the timetable, with the teacher's commands posted to the stub server and published to the broker
 * by hand. The enter, leave and bindAmqpService helpers keep the started activity and AMQP service
 * in static fields, so leave, which tearDown calls, can close whatever enter started. Tests wait
 * until the room's queue has its consumer before publishing commands that must reach it. They read
 * what the app uploads from the server's data under its lock.
 */
package com.dralatro.live.education.activity;

import static com.dralatro.live.education.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.R;
import com.dralatro.live.education.config.Personal;
import com.dralatro.live.education.media.ExoMediaPlayer;
import com.dralatro.live.education.module.course.schedule.adapter.Adapter;
import com.dralatro.live.education.mq.AMQPService;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    /**
     * The queue of uid 10003, the uid that student3's room consumes. setUp deletes it so that
     * messages left by an earlier test are never delivered to a new room.
     */
    private static final String QUEUE = "live_student_10003";
    private ReplacementServer.Handle server;
    private Connection broker;
    private Channel channel;
    private static ServiceController<AMQPService> service;
    static ActivityController<LiveActivity> room;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(URI.create(AppConf.server).getPort());
        // Sets the stored uid to "0" before each test, so a uid from an earlier test's login is
        // not reused.
        Personal.INSTANCE.setUid("0");
        ConnectionFactory f = new ConnectionFactory();
        f.setHost(AppConf.rabbitMQDomain);
        broker = f.newConnection();
        channel = broker.createChannel();
        channel.queueDelete(QUEUE);
    }

    @After
    public void tearDown() throws Exception {
        leave();
        broker.close();
        server.stop();
    }

    /** On Wi-Fi, logs in as student3 and enters the living lesson from the timetable. */
    public static LiveActivity enter(String lessonId) throws Exception {
        // Bound before login, so any activity that binds AMQPService reaches the test's service.
        bindAmqpService();
        LiveRoom.onWifi();
        Activity main = AppStart.logIn("student3", "654321");
        RecyclerView list = main.findViewById(R.id.rcv_course);
        View[] row = new View[1];
        // Rows appear once the timetable loads. The lesson's row is found through the adapter's
        // data at each child's adapter position, because children do not keep fixed positions.
        await(() -> (row[0] = row(list, lessonId)) != null);
        row[0].findViewById(R.id.ll_living).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        room = Robolectric.buildActivity(LiveActivity.class, next[0]).setup();
        // Returns only after the first poll has landed, so a teacher command sent after enter is
        // not undone by that poll's late answer.
        LiveRoom.awaitFirstPoll();
        return room.get();
    }

    /** Closes the room and the service the test started. */
    public static void leave() {
        // Each step is skipped when nothing was started or the room is already destroyed, so
        // tearDown can call it after any test.
        if (room != null && !room.get().isDestroyed()) room.pause().stop().destroy();
        if (service != null) service.destroy();
        room = null;
        service = null;
    }

    /** Android runs the app's AMQPService for the activities that bind it; Robolectric needs it named. */
    static void bindAmqpService() {
        service = Robolectric.buildService(AMQPService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AMQPService.class), service.get().onBind(null));
    }

    private static View row(RecyclerView list, String lessonId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            int at = list.getChildAdapterPosition(v);
            if (at >= 0 && lessonId.equals(((Adapter) list.getAdapter()).getDataSource().get(at).getLessonId())) return v;
        }
        return null;
    }

    /** The teacher's side: the server changes the lesson and answers the LiveCmd, which goes to the exchange. */
    void teacher(String lesson, String cmd, String ext, String routingKey) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(AppConf.server + "teacher/live/" + lesson
                + "/cmd?cmd=" + cmd + "&ext=" + ext).post(RequestBody.create(null, new byte[0])).build()).execute()) {
            // A given routingKey replaces the one the server returns in X-Routing-Key, which lets
            // a command for one lesson be delivered to another lesson's room.
            channel.basicPublish(AppConf.rabbitMQExchange, routingKey != null ? routingKey : r.header("X-Routing-Key"), null, r.body().bytes());
        }
    }

    /** The queue has its consumer. */
    boolean listening(String queue) {
        // A separate channel is used because a passive declare of a missing queue fails and closes
        // its channel. Any failure counts as not listening, and exactly one consumer is required.
        try {
            Channel c = broker.createChannel();
            int n = c.queueDeclarePassive(queue).getConsumerCount();
            c.close();
            return n == 1;
        } catch (Exception e) {
            return false;
        }
    }

    static String text(Activity a, int id) {
        TextView t = a.findViewById(id);
        // Null when the view is absent, so waits that compare a literal with it stay false instead
        // of throwing.
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void showsTheStageOfTheStateAndFollowsTheTeachersCommands() throws Exception {
        // Lesson 421 is put into its break before entering, so the room first shows the break
        // title. The wait on the queue ensures the room is consuming before any command is
        // published.
        teacher("421", "1st_end", "", null);
        LiveActivity live = enter("421");
        await(() -> "第1讲 二次函数的图像".equals(text(live, R.id.tv_live_title)));
        await(() -> "课间休息，稍后继续上课".equals(text(live, R.id.tv_whiteboard_title)));
        await(() -> listening(QUEUE));

        // Starting the second part makes the stream quality spinner visible. online_num's ext of
        // 37 becomes the shown online count.
        teacher("421", "2nd_start", "", null);
        await(() -> live.findViewById(R.id.spinner_live_stream_quality).getVisibility() == View.VISIBLE);
        teacher("421", "online_num", "37", null);
        await(() -> "37".equals(text(live, R.id.tv_online_num)));

        // with the stream playing, the teacher's break stops it on the server and the room follows to the break
        LiveRoom.until(() -> live.getMediaPlayer().isPlaying());
        teacher("421", "1st_end", "", null);
        LiveRoom.until(() -> "课间休息，稍后继续上课".equals(text(live, R.id.tv_whiteboard_title)));
    }

    @Test
    public void aCommandOfAnotherLessonIsDropped() throws Exception {
        teacher("421", "1st_end", "", null);
        LiveActivity live = enter("421");
        await(() -> "课间休息，稍后继续上课".equals(text(live, R.id.tv_whiteboard_title)));
        await(() -> listening(QUEUE));

        // Lesson 422's command is published on routing key 421, so it reaches this queue, and the
        // room must drop it because of its lesson. The online_num that follows on the same queue
        // is handled after it, so once 20 shows, the unchanged spinner and title prove the first
        // command had no effect.
        teacher("422", "2nd_start", "", "421");
        teacher("421", "online_num", "20", null);
        await(() -> "20".equals(text(live, R.id.tv_online_num)));
        assertEquals(View.INVISIBLE, live.findViewById(R.id.spinner_live_stream_quality).getVisibility());
        assertEquals("课间休息，稍后继续上课", text(live, R.id.tv_whiteboard_title));
    }

    static String playing(LiveActivity live) {
        ExoMediaPlayer p = (ExoMediaPlayer) live.getMediaPlayer();
        return p.getPlayingSource() == null ? null : p.getPlayingSource().getUri().toString();
    }

    @Test
    public void atLivingThePlayerPlaysTheStreamInTheChosenQualityAndGoesFullscreen() throws Exception {
        LiveActivity live = enter("421");
        String stream = AppConf.server + "stream/live-421";
        // The stream URI with the @720p suffix plays first. Choosing item 2 plays the bare stream
        // URI, and each poll moves the main looper on 500 ms so that delayed work in the switch
        // runs.
        await(() -> (stream + "@720p").equals(playing(live)));

        ((Spinner) live.findViewById(R.id.spinner_live_stream_quality)).setSelection(2);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return stream.equals(playing(live));
        });

        ImageButton full = live.findViewById(R.id.btn_toggle_fullscreen);
        full.performClick();
        // Going fullscreen swaps the button to the fullscreen-off icon.
        assertEquals(R.drawable.ic_fullscreen_off, shadowOf(full.getDrawable()).getCreatedFromResId());

        // Home and back: the player released on pause plays the stream again
        room.pause().stop();
        assertFalse(live.getMediaPlayer().isPlaying());
        room.restart().resume();
        LiveRoom.until(() -> live.getMediaPlayer().isPlaying());
    }

    @Test
    public void aPseudoLiveLessonPlaysItsReplayFromThePushedOffset() throws Exception {
        LiveActivity live = enter("422");
        ExoMediaPlayer p = (ExoMediaPlayer) live.getMediaPlayer();
        // Lesson 422 replays from a pushed offset of 15 minutes. The position must reach at least
        // 895000 ms (15 minutes less 5 s) and stay below 960000 ms (16 minutes), in a replay
        // lasting 3600000 ms (60 minutes).
        await(() -> p.getMLivePlayer() != null && p.getMLivePlayer().getCurrentPosition() >= 15 * 60_000 - 5_000);
        assertEquals(60 * 60_000, p.getMLivePlayer().getDuration());
        assertTrue(p.getMLivePlayer().getCurrentPosition() < 15 * 60_000 + 60_000);
    }

    @Test
    public void aSuspendedLessonShowsItsNoticeOnTheMainScreen() throws Exception {
        // The computation scheduler is replaced only after login and once the course-state queue
        // is consumed. Each poll then advances it 10 minutes, so the notice's timed work runs, and
        // the finally block restores the default for later tests.
        TestScheduler clock = new TestScheduler();
        try {
            bindAmqpService();
            Activity main = AppStart.logIn("student3", "654321");
            await(() -> listening("live_10003_course_state"));
            RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
            teacher("421", "lesson_suspend_changed", "", null);
            ViewGroup notice = main.findViewById(R.id.view_lesson_suspend);
            await(() -> {
                clock.advanceTimeBy(10, TimeUnit.MINUTES);
                return notice.getVisibility() == View.VISIBLE;
            });
            // Tapping the notice's first child opens its content, which must start with the course
            // and lesson title.
            notice.getChildAt(0).performClick();
            TextView content = notice.findViewById(R.id.tv_content);
            assertTrue(content.isShown() && content.getText().toString().startsWith("《八年级数学直播课》第1讲 二次函数的图像"));
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void leavingTheRoomUploadsTheWatchedTime() throws Exception {
        LiveActivity live = enter("421");
        // A ticker at 00:02 means two seconds watched. Back asks for confirmation, and confirming
        // finishes the activity.
        await(() -> "00:02".equals(text(live, R.id.tv_live_long_ticker)));
        live.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(live.isFinishing());
        // After leave destroys the room, the server must hold a watch log for uid 10003 and lesson
        // 421. Its watch_long of at least 2000 matches the two seconds counted in milliseconds.
        leave();
        await(() -> {
            synchronized (server.data()) {
                if (!server.data().has("watch_logs")) return false;
                for (JsonElement w : server.data().getAsJsonArray("watch_logs")) {
                    JsonObject o = w.getAsJsonObject();
                    if ("10003".equals(o.get("uid").getAsString()) && "421".equals(o.get("lesson").getAsString())) {
                        return o.get("watch_long").getAsLong() >= 2000;
                    }
                }
                return false;
            }
        });
    }
}
