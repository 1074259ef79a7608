/*
 * Tests the replay player reached from the timetable, from a course link and from a trial preview.
 * Most tests log in as student2, tap today's replay option, follow ReplayActivity and wait until
 * its ReplayFragment knows the video's duration. Video time moves only when the main looper is
 * idled, so chat messages, exercise markers and the trial limit appear as that time passes.
 * Helpers collect the texts of view trees and find clickable views by their text. setUp forces a
 * Wi-Fi network, so the mobile-data prompt appears only in the test that switches to mobile.
 */
package com.dralatro.live.education.module.replay;

import static com.dralatro.live.education.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.R;
import com.dralatro.live.education.activity.CourseDetailActivity;
import com.dralatro.live.education.config.Personal;
import com.dralatro.live.education.fragment.NewLiveExerciseFragment;
import com.dralatro.live.education.im.IMMessage;
import com.dralatro.live.education.im.IMTextElem;
import com.dralatro.live.education.util.RefreshUtil;

import java.net.URI;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ReplayTest {

    /**
     * Stub server for each test, started in setUp and stopped in tearDown.
     */
    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(URI.create(AppConf.server).getPort());
        Personal.INSTANCE.setUid("0");
        // the app's double-tap guard keeps the last tap's clock time, and each test's clock starts anew
        ReflectionHelpers.setStaticField(Class.forName("com.dralatro.live.education.util.CommonUtilKt"), "mLastClickTime", 0L);
        // Robolectric's default network is a mobile one with no type name (a device's always has one): use Wi-Fi
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    private static void network(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // The type name has no public setter, so the private field is written directly, as setUp's
        // note explains.
        ReflectionHelpers.setField(info, "mTypeName", name);
        // This becomes the active network that ConnectivityManager reports for the rest of the
        // test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the app's start, student2 taps the replay of today's lesson 413 in the timetable. */
    private static void tapTodaysReplay() throws Exception {
        Activity main = AppStart.logIn("student2", "abc123");
        // today's lessons: 413 is over and offers its replay, the only option button of the day
        RecyclerView lessons = main.findViewById(R.id.rcv_course);
        View[] replay = new View[1];
        // The lambda both polls and keeps the found button. The wait ends once the timetable rows
        // have bound.
        await(() -> (replay[0] = optionButton(lessons)) != null);
        replay[0].performClick();
    }

    private ReplayActivity openReplay() throws Exception {
        tapTodaysReplay();
        ReplayActivity activity = AppStart.follow(ReplayActivity.class);
        // A positive duration means the player has read the stream's length, so advancing time now
        // moves the playback.
        await(() -> fragment(activity).getDuration() > 0);
        return activity;
    }

    private static ReplayFragment fragment(ReplayActivity activity) {
        // Casts whatever fragment is in replay_container; if none is attached the result is null.
        return (ReplayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.replay_container);
    }

    private static void play(Duration time) {
        // Advances the main looper's clock and runs what falls due. Playback position follows this
        // clock, as the 10-second check shows.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void theTimetableReplayPlaysSwitchesAndReturnsTheWatchedTime() throws Exception {
        ReplayActivity activity = openReplay();
        ReplayFragment fragment = fragment(activity);
        await(() -> "第0讲 实验室安全".equals(((TextView) activity.findViewById(R.id.tv_live_title)).getText().toString()));
        assertTrue(fragment.getReplayUrl().endsWith("/media/replay-413.m3u8"));
        // 50 minutes is 50 × 60 × 1000 = 3,000,000 ms.
        assertEquals(50 * 60 * 1000L, fragment.getDuration());
        assertTrue(fragment.getPlayer().getPlayWhenReady());
        play(Duration.ofSeconds(10));
        // A 1000 ms tolerance allows for how finely the position is reported.
        assertEquals(10_000L, fragment.getCurrentPosition(), 1000);

        // the list holds the course's replays; picking the other one plays it from the start
        activity.findViewById(R.id.tv_course_replay_title).performClick();
        RecyclerView list = activity.findViewById(R.id.rcv_replay);
        // 412, 413 and 414 over (412 pseudo-live) and 407's preview
        await(() -> list.getChildCount() == 4);
        find(list, "第0讲 走进物理").performClick();
        await(() -> fragment.getReplayUrl().endsWith("/media/replay-412.m3u8") && fragment.getDuration() == 60 * 60 * 1000L);
        await(() -> "第0讲 走进物理".equals(((TextView) activity.findViewById(R.id.tv_live_title)).getText().toString()));
        // Under one second: the picked replay starts from its beginning, not from the 10 s reached
        // before.
        assertTrue(fragment.getCurrentPosition() < 1000);

        // A real-time second; the looper idles do not move wall-clock time, and the "since" check
        // of at least 1 relies on it.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back finishes with result 4099. total is 3600, the 60-minute length of replay 412 in
        // seconds (3,600,000 ms / 1000).
        assertEquals(4099, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3600L, result.getLongExtra("total", 0));
        assertTrue(result.getLongExtra("since", 0) >= 1);
    }

    @Test
    public void onMobileDataTheReplayIsOpenedOnlyAfterTheStudentAgrees() throws Exception {
        // Replaces setUp's Wi-Fi with a mobile network for this test only.
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        tapTodaysReplay();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前使用移动数据网络，继续观看回放将消耗流量", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        // Nothing has started before the student agrees to use mobile data.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ask.findViewById(R.id.btn_positive).performClick();
        AppStart.follow(ReplayActivity.class);
    }

    @Test
    public void theChatLogAppearsAsTheVideoPassesItsMessages() throws Exception {
        ReplayActivity activity = openReplay();
        // The loaded-line shows the log was fetched before any time is advanced.
        await(() -> chat(activity).contains("聊天记录加载完毕！"));
        // At 17 s the first two messages are shown but not the third. 10 s more (27 s in all)
        // brings the third, and the last message is still absent.
        play(Duration.ofSeconds(17));
        await(() -> chat(activity).contains("老师好"));
        assertTrue(chat(activity).contains("同学们好，今天讲实验室安全"));
        assertFalse(chat(activity).contains("先看第一条规则"));
        play(Duration.ofSeconds(10));
        await(() -> chat(activity).contains("先看第一条规则"));
        assertFalse(chat(activity).contains("下课"));
    }

    @Test
    public void theChatLogsLastMessageAppearsOnceTheVideoPassesIt() throws Exception {
        ReplayActivity activity = openReplay();
        await(() -> chat(activity).contains("聊天记录加载完毕！"));
        // "下课" is the log's last message, near the end of the 50 minutes
        play(Duration.ofSeconds(2920));
        await(() -> chat(activity).contains("下课"));
    }

    @Test
    public void aReplayWithoutChatLogSaysSo() throws Exception {
        ReplayActivity activity = openReplay();
        activity.findViewById(R.id.tv_course_replay_title).performClick();
        RecyclerView list = activity.findViewById(R.id.rcv_replay);
        await(() -> find(list, "第0讲 走进物理") != null);
        find(list, "第0讲 走进物理").performClick();
        // Replay 412 has no chat log, so the list holds only the notice.
        await(() -> chat(activity).contains("没有聊天记录!"));
        play(Duration.ofSeconds(20));
        // After 20 s nothing from lesson 413's log has leaked into the list.
        assertFalse(chat(activity).contains("老师好"));
    }

    @Test
    public void aLongChatTrimmedToItsLatestMessagesKeepsTheShownOnesInView() throws Exception {
        ReplayActivity activity = openReplay();
        // the chat with everyone's messages, as the room shows it
        ReplayChatFragment chat = ReplayChatFragment.Companion.newInstance(0, "413", false, "");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_right_container, chat).commitNow();
        RecyclerView list = chat.requireView().findViewById(R.id.rcv_messages_list);
        // The first 600 messages fill the list to its limit. The 601st goes past it, and the 602nd
        // causes the trim.
        IMMessage[] many = new IMMessage[602];
        for (int i = 0; i < many.length; i++) {
            many[i] = new IMMessage("m" + i, "301");
            many[i].getElems().add(new IMTextElem("第" + i + "条"));
        }
        chat.onNewMessages(Arrays.copyOf(many, 600));
        // 100 ms of looper time lets the list updates posted by onNewMessages run.
        play(Duration.ofMillis(100));
        chat.onNewMessages(new IMMessage[] {many[600]});
        play(Duration.ofMillis(100));
        // The texts of the bottom row before the trim; afterwards they must still be among the
        // attached rows.
        String bottom = texts(list.getChildAt(list.getChildCount() - 1));
        // past 600, the next message trims the list to its latest 50
        chat.onNewMessages(new IMMessage[] {many[601]});
        play(Duration.ofMillis(100));
        assertTrue(texts(list).contains(bottom));
    }

    /** The texts of every message in the chat list, one line each. */
    private static String chat(ReplayActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rcv_messages_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every item is bound into a fresh holder instead of read from attached rows, so items
            // scrolled out of view are counted too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.append(texts(holder.itemView)).append('\n');
        }
        return out.toString();
    }

    private static String texts(View view) {
        // Each TextView contributes its text plus a space, so adjacent texts stay apart.
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder out = new StringBuilder();
        // The condition is checked on each turn. A view that is neither text nor group yields "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void theExerciseMarkerOpensTheQuestionsToAnswerUntilItEnds() throws Exception {
        ReplayActivity activity = openReplay();
        // 31 s passes the exercise marker. The wait needs both the fragment and its created view.
        play(Duration.ofSeconds(31));
        NewLiveExerciseFragment[] exercise = new NewLiveExerciseFragment[1];
        await(() -> (exercise[0] = (NewLiveExerciseFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.live_exercise_container)) != null && exercise[0].getView() != null);
        View view = exercise[0].requireView();
        TextView index = view.findViewById(R.id.tv_exercise_index);
        ViewGroup pager = view.findViewById(R.id.ecl_live_viewpager);
        // The option views use a character as their id ('B' is 66). The wait covers the page
        // binding.
        await(() -> index.getText().toString().startsWith("01") && pager.findViewById('B') != null);

        // answered through the exercise library: option B, then "true" on the next page
        pager.findViewById('B').performClick();
        // getDecode(0) holds question one's recorded answer.
        assertEquals("B", exercise[0].getDecode(0).getUserAnswer().getAnswers().get(0));
        view.findViewById(R.id.btn_next_question).performClick();
        await(() -> index.getText().toString().startsWith("02"));
        View[] right = new View[1];
        // The second page may not be attached yet, hence the null check before looking up the
        // option with id 0.
        await(() -> (right[0] = pager.getChildAt(1) == null ? null : pager.getChildAt(1).findViewById(0)) != null);
        right[0].performClick();
        assertTrue(exercise[0].getDecode(1).isHaveReply());
        assertEquals("0", exercise[0].getDecode(1).getUserAnswer().getAnswers().get(0));
        // a replay takes no submission (the app's own rule)
        view.findViewById(R.id.btn_submit).performClick();
        assertEquals("回放界面暂时不提供提交功能哦！！", ShadowToast.getTextOfLatestToast());

        // 240 s more pass the exercise's end, after which the fragment is removed from its
        // container.
        play(Duration.ofSeconds(240));
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.live_exercise_container) == null);
    }

    @Test
    public void aSpokenExerciseIsScoredThroughTheSpeechEngine() throws Exception {
        ReplayActivity activity = openReplay();
        activity.findViewById(R.id.tv_course_replay_title).performClick();
        RecyclerView list = activity.findViewById(R.id.rcv_replay);
        await(() -> find(list, "第0讲 课前朗读") != null);
        find(list, "第0讲 课前朗读").performClick();
        // Waits until replay 414 has loaded before moving to its exercise marker.
        await(() -> fragment(activity).getReplayUrl().endsWith("/media/replay-414.m3u8") && fragment(activity).getDuration() > 0);
        play(Duration.ofSeconds(31));
        NewLiveExerciseFragment[] exercise = new NewLiveExerciseFragment[1];
        await(() -> (exercise[0] = (NewLiveExerciseFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.live_exercise_container)) != null && exercise[0].getView() != null
                && exercise[0].getView().findViewById(R.id.start_voice_img) != null);
        View view = exercise[0].requireView();
        // Robolectric's media player knows no clip; the score's sound clip lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the replay never started the engine: the first tap starts it, the next one records
        view.findViewById(R.id.start_voice_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.start_voice_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recording has started but nothing is scored yet. The stop tap hands the clip to scoring,
        // which sets the reply flag.
        assertFalse(exercise[0].getDecode(0).isHaveReply());
        view.findViewById(R.id.stop_voice).performClick();
        await(() -> exercise[0].getDecode(0).isHaveReply());
    }

    @Test
    public void aTrialOfACourseNotSignedUpStopsAtItsLimitAndOffersTheSignUp() throws Exception {
        AppStart.logIn("student2", "abc123");
        // a link to course 201, which student2 hasn't signed up for
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("education://teacher-app.example/course/detail?courseId=201"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package manager resolves the link to CourseDetailActivity, so the manifest routes
        // such links there.
        assertEquals(CourseDetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        Activity detail = Robolectric.buildActivity(CourseDetailActivity.class, link).setup().get();
        // the outline: lesson 401 is over; the student taps its trial
        RecyclerView outline = detail.findViewById(R.id.rcv_courses);
        await(() -> outline.getAdapter() != null && outline.getAdapter().getItemCount() > 0);
        View preview = null;
        // Each position is scrolled into view and the looper idled so its row binds. The loop
        // stops at the first row of lesson 1 that has a trial button.
        for (int p = 0; preview == null && p < outline.getAdapter().getItemCount(); p++) {
            outline.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            preview = rowView(find(outline, "第1讲 有理数"), R.id.btn_preview);
        }
        // On failure, the outline's texts become the assertion message.
        assertTrue(texts(outline), preview != null && preview.isShown());
        preview.performClick();
        ReplayActivity activity = AppStart.follow(ReplayActivity.class);
        ReplayFragment fragment = fragment(activity);
        // the server's preview lasts its five-minute limit
        await(() -> fragment.getDuration() == 300_000L);
        assertTrue(fragment.getReplayUrl().endsWith("/media/preview-401.m3u8"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_sign_up_preview).getVisibility());

        // At 299 s there is no limit dialog yet. 2 s more pass the 300 s limit and it shows.
        play(Duration.ofSeconds(299));
        assertFalse(ShadowDialog.getLatestDialog() instanceof VideoFiveLimitDialog);
        play(Duration.ofSeconds(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VideoFiveLimitDialog && dialog.isShowing());
        assertEquals("去报名", ((TextView) dialog.findViewById(R.id.btn_know)).getText().toString());
        dialog.findViewById(R.id.btn_know).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-up flag is set for the course screen to act on, and the replay closes.
        assertTrue(RefreshUtil.INSTANCE.getShowCourseSign());
        assertTrue(activity.isFinishing());
    }

    /** In the list row holding the given view, the view with the given id. */
    static View rowView(View inRow, int id) {
        // Climbs to the direct child of a RecyclerView, which is the row, then searches within it.
        // Returns null when the view is not in a list.
        if (inRow == null) return null;
        for (View v = inRow; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof RecyclerView) return v.findViewById(id);
        }
        return null;
    }

    private static View optionButton(RecyclerView lessons) {
        for (int i = 0; i < lessons.getChildCount(); i++) {
            // The first attached row whose options container is shown and not empty; its first
            // child is the option button.
            ViewGroup options = lessons.getChildAt(i).findViewById(R.id.cl_options);
            if (options != null && options.isShown() && options.getChildCount() > 0) return options.getChildAt(0);
        }
        return null;
    }

    /** The first shown view whose text contains the given text, or the nearest clickable parent. */
    static View find(View view, String text) {
        // Hidden views and their whole subtrees are skipped.
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v.isClickable() ? v : view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
