/*
 * Exercises the live classroom's interactive features through a LiveRoom fixture: answer cards,
 * hand raising, red packets, praise, the end-of-class assessment and a class without a video
 * stream. Each test enters the room, sends a teacher command, waits with until for the screen to
 * react, and checks what the stub server recorded in its shared data. answers counts recorded
 * responder answers for one uid in this lesson. pick lays out the option list so its rows exist,
 * then clicks one by name. A fresh fixture is made per test and closed afterwards.
 */
package com.dralatro.live.education.activity;

import static com.dralatro.live.education.activity.LiveRoom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatro.live.education.R;
import com.dralatro.live.education.widget.ResponderView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.GetResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Issue 16: the room's interactions, each from the teacher's command on the broker. */
@RunWith(RobolectricTestRunner.class)
public class LiveInteractionTest {

    /**
     * Recreated for each test; the no-stream test closes it and swaps in another room, which
     * tearDown then closes.
     */
    private LiveRoom room;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom("416", "403");
    }

    @After
    public void tearDown() throws Exception {
        room.close();
    }

    /**
     * Reads the shared server data under its lock because server threads append to it. Returns 0
     * while the answers array is absent.
     */
    private int answers(String uid) {
        int n = 0;
        synchronized (room.server.data()) {
            if (!room.server.data().has("responder_answers")) return 0;
            for (JsonElement e : room.server.data().getAsJsonArray("responder_answers")) {
                JsonObject a = e.getAsJsonObject();
                // Only this uid's answers in the fixture's lesson are counted; other students' and
                // other lessons' answers are ignored.
                if (uid.equals(a.get("uid").getAsString()) && room.lesson.equals(a.get("lesson").getAsString())) n++;
            }
        }
        return n;
    }

    private void pick(ResponderView card, String option) throws Exception {
        RecyclerView options = card.findViewById(R.id.option_checker);
        View[] found = new View[1];
        until(() -> {
            // The RecyclerView creates its rows only during layout, so the list is measured within
            // 1000 by 200 pixels and laid out by hand, retried until a row with that name appears.
            options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
            options.layout(0, 0, options.getMeasuredWidth(), options.getMeasuredHeight());
            for (int i = 0; i < options.getChildCount(); i++) {
                TextView name = options.getChildAt(i).findViewById(R.id.option_name);
                // If several rows match, the last one is kept.
                if (option.contentEquals(name.getText())) found[0] = options.getChildAt(i);
            }
            return found[0] != null;
        });
        found[0].performClick();
    }

    /**
     * Throws if the id is missing or is not a TextView, unlike the null-tolerant helpers in the
     * other tests; the overload below does the same for an activity.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void answerCardMarksTheAnswerThenShowsTheStatisticsAndTheReward() throws Exception {
        LiveActivity live = room.enter();
        room.teacher("responder_open");
        ResponderView card = live.findViewById(R.id.live_responder);
        until(card::isShowing);
        // The teacher's command opens a single-choice card.
        assertEquals(live.getString(R.string.responder_dialog_single_choice), text(card, R.id.tv_exam_type));

        // B is the correct option: submitting it brings up the correct-answer dialog, closes the
        // card and records one answer.
        pick(card, "B");
        card.findViewById(R.id.btn_submit).performClick();
        LiveRoom.dialog(R.id.dialog_divide_group_correct);
        assertFalse(card.isShowing());
        assertEquals(1, answers(LiveRoom.UID));

        room.teacher("responder_statistic");
        // The answer state is awaited until filled, and the elapsed time is shown in whole
        // seconds.
        until(() -> live.findViewById(R.id.tv_answer_state) != null && !text(live, R.id.tv_answer_state).isEmpty());
        assertEquals("回答正确，真棒！", text(live, R.id.tv_answer_state));
        assertTrue(text(live, R.id.tv_answer_elapsed_time).matches("用时\\d+秒"));

        // The reward dialog ranks this student first in the exercise.
        Dialog reward = LiveRoom.dialog(R.id.tv_praise_reason);
        assertEquals("课堂练习排名第1名", text(reward.getWindow().getDecorView(), R.id.tv_praise_reason));
    }

    @Test
    public void theNextAnswerCardTimesTheAnswerFromItsOwnStart() throws Exception {
        LiveActivity live = room.enter();
        room.teacher("responder_open");
        ResponderView card = live.findViewById(R.id.live_responder);
        until(card::isShowing);
        // Three real seconds pass while the first card is open, and the main looper catches up, so
        // the first answer's elapsed time includes that wait.
        Thread.sleep(3000);
        ShadowLooper.idleMainLooper();
        pick(card, "B");
        card.findViewById(R.id.btn_submit).performClick();
        until(() -> answers(LiveRoom.UID) == 1 && !card.isShowing());

        room.teacher("responder_open");
        until(card::isShowing);
        pick(card, "A");
        card.findViewById(R.id.btn_submit).performClick();
        until(() -> answers(LiveRoom.UID) == 2);
        long[] times = new long[2];
        int n = 0;
        synchronized (room.server.data()) {
            for (JsonElement e : room.server.data().getAsJsonArray("responder_answers")) {
                JsonObject a = e.getAsJsonObject();
                if (LiveRoom.UID.equals(a.get("uid").getAsString()) && room.lesson.equals(a.get("lesson").getAsString())) times[n++] = a.get("elapsed_time").getAsLong();
            }
        }
        // The second card is answered at once, so its time must be the smaller one; a timer still
        // counting from the first card would make it larger.
        assertTrue(times[0] + " then " + times[1], times[1] < times[0]);
    }

    @Test
    public void anAnswerSentAfterTheCardClosedIsRefused() throws Exception {
        LiveActivity live = room.enter();
        room.teacher("responder_open");
        ResponderView card = live.findViewById(R.id.live_responder);
        until(card::isShowing);
        pick(card, "A");
        // Unlike the other commands, this close goes through teacherOnServer. The submit that
        // follows must record no answer and show no correct-answer dialog.
        room.teacherOnServer("responder_close");

        card.findViewById(R.id.btn_submit).performClick();
        until(() -> !card.isShowing());
        // One more second of main-looper time lets any late reply arrive before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, answers(LiveRoom.UID));
        assertNull(LiveRoom.showing(R.id.dialog_divide_group_correct));
    }

    @Test
    public void handUpPublishesTheChosenHandAndShowsTheConfirmation() throws Exception {
        LiveActivity live = room.enter();
        // A server-named queue bound to amq.topic with the "interactive" routing key receives
        // copies of what is published there, so the test can read the app's hand-up command.
        String queue = room.channel.queueDeclare().getQueue();
        room.channel.queueBind(queue, "amq.topic", "interactive");
        room.teacher("hand_up_start");
        until(() -> live.findViewById(R.id.btn_hand_up) != null);

        live.findViewById(R.id.btn_hand_up_right).performClick();
        JsonObject[] sent = new JsonObject[1];
        until(() -> {
            try {
                // With auto-ack, each read removes its message; a command for another lesson
                // leaves sent empty, and the next poll reads the next message.
                GetResponse got = room.channel.basicGet(queue, true);
                if (got == null) return false;
                JsonObject cmd = JsonParser.parseString(new String(got.getBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (room.lesson.equals(cmd.get("lid").getAsString())) sent[0] = cmd;
                return sent[0] != null;
            } catch (Exception e) {
                // Parse or broker errors only count as not yet received.
                return false;
            }
        });
        assertEquals("hand_up", sent[0].get("cmd").getAsString());
        assertEquals("right", sent[0].get("ext").getAsString());
        assertEquals(LiveRoom.UID, sent[0].get("sid").getAsString());

        View reopen = live.findViewById(R.id.btn_show_handup_dialog);
        // After a hand is raised, the hand-up buttons go away and a reopen button appears;
        // reopening shows the already-raised text.
        until(() -> reopen.getVisibility() == View.VISIBLE && live.findViewById(R.id.btn_hand_up) == null);
        reopen.performClick();
        assertEquals(live.getString(R.string.you_have_hand_up), text(live, R.id.tv_hand_up_order));

        room.teacher("hand_up_end");
        // The end command removes both the order text and the reopen button.
        until(() -> live.findViewById(R.id.tv_hand_up_order) == null && reopen.getVisibility() == View.GONE);
    }

    @Test
    public void redPacketIsHandedOutOnceAndNotWhenAllAreTaken() throws Exception {
        room.enter();
        // Red packet R1 worth 8 is grabbed in the app; a second grab of it by the same student
        // through the API must be refused.
        room.teacher("redpacket", "ext", "{\"redpacket_id\":\"R1\",\"state\":1}", "score", "8");
        Dialog packet = LiveRoom.dialog(R.id.btn_grad_redpacket);
        packet.findViewById(R.id.btn_grad_redpacket).performClick();
        until(() -> packet.findViewById(R.id.layout_grad).getVisibility() == View.VISIBLE);
        assertEquals("8 学分", text(packet.getWindow().getDecorView(), R.id.tv_graded_score));
        packet.findViewById(R.id.btn_confirm).performClick();
        assertFalse(packet.isShowing());
        assertTrue(room.call("POST", "v2/api/live/redpacket/grad", "student_id", LiveRoom.UID, "lesson_id", room.lesson,
                "redpacket_id", "R1").contains("你已经领过这个红包了"));

        // R2 has a count of 1. Student 10001 takes it through the API first, so the app's grab
        // finds none left and hides the grab button.
        room.teacher("redpacket", "ext", "{\"redpacket_id\":\"R2\",\"state\":1}", "count", "1");
        until(packet::isShowing);
        room.call("POST", "v2/api/live/redpacket/grad", "student_id", "10001", "lesson_id", room.lesson, "redpacket_id", "R2");
        packet.findViewById(R.id.btn_grad_redpacket).performClick();
        until(() -> room.activity.getString(R.string.redpacket_received_out).equals(text(packet.getWindow().getDecorView(), R.id.tv_redpacket_desc)));
        assertEquals(View.GONE, packet.findViewById(R.id.btn_grad_redpacket).getVisibility());
    }

    @Test
    public void praiseShowsTheStudentTheReasonAndTheScore() throws Exception {
        room.enter();
        // Praise for student 10001 shows the reason, and its score field shows that student's name
        // as served.
        room.teacher("live_praise", "ext", "{\"student_id\":\"10001\",\"praise_reason\":\"回答积极\",\"reward_score\":3}");
        Dialog dialog = LiveRoom.dialog(R.id.tv_praise_reason);
        View reward = dialog.getWindow().getDecorView();
        assertEquals("回答积极", text(reward, R.id.tv_praise_reason));
        assertEquals("李明", text(reward, R.id.tv_reward_score));
        dialog.dismiss();

        // For 10004 with no reason given, the dialog shows the live_praise_me text and 5 for both
        // credit and experience.
        room.teacher("live_praise", "ext", "{\"student_id\":\"10004\",\"reward_score\":5}");
        reward = LiveRoom.dialog(R.id.tv_praise_reason).getWindow().getDecorView();
        assertEquals(room.activity.getString(R.string.live_praise_me), text(reward, R.id.tv_praise_reason));
        assertEquals("学分+5    经验+5", text(reward, R.id.tv_reward_score));
    }

    @Test
    public void assessmentAtTheEndOfClassTakesTheStarsAndTheCommentThenShowsTheCredit() throws Exception {
        // Sets the pk setting for student 10004 to "0" on the server before entering the room.
        room.call("PUT", "v1/user/10004/pk/enabled", "enabled", "0");
        LiveActivity live = room.enter();
        room.teacher("live_praise", "ext", "{\"student_id\":\"10004\"}");
        until(() -> live.findViewById(R.id.view_live_statistics).getVisibility() == View.VISIBLE);
        // The close command is sent only once playback is running.
        until(() -> live.getMediaPlayer().isPlaying());
        room.teacher("close");
        until(() -> live.findViewById(R.id.view_assess_content) != null
                && live.findViewById(R.id.view_assess_content).getVisibility() == View.VISIBLE);
        // On each of the three star bars, the fourth child of its first child is clicked.
        for (int id : new int[]{R.id.view_star_knowledge, R.id.view_star_fun, R.id.view_star_interaction}) {
            ((ViewGroup) ((ViewGroup) live.findViewById(id)).getChildAt(0)).getChildAt(3).performClick();
        }
        live.findViewById(R.id.rb_praise).performClick();
        ((TextView) live.findViewById(R.id.et_assess)).setText("讲得很清楚");
        live.findViewById(R.id.btn_submit_assess).performClick();

        // The credit dialog confirms the submission; the stored review is then checked under the
        // data lock.
        assertEquals("学分 +5", text(LiveRoom.dialog(R.id.tv_credit).getWindow().getDecorView(), R.id.tv_credit));
        synchronized (room.server.data()) {
            JsonObject review = room.server.data().getAsJsonArray("reviews").get(0).getAsJsonObject();
            assertEquals(3, review.get("rating").getAsInt());
            assertEquals("讲得很清楚", review.get("comment").getAsString());
            assertEquals(6, review.getAsJsonArray("aspect_ratings").get(0).getAsJsonObject().get("rating").getAsInt());
        }
    }

    @Test
    public void aClassWithoutStreamShowsTheInfoAndTheScoreOnScreen() throws Exception {
        room.close();
        // Replaces the default room with room 418, lesson 411; the old room is closed first.
        room = new LiveRoom("418", "411");
        LiveActivity live = room.enter();
        until(() -> live.findViewById(R.id.tv_student_name) != null && "赵敏".equals(text(live, R.id.tv_student_name)));
        assertEquals("七年级(3)班", text(live, R.id.tv_class_name));
        // The subject must match index 2 of the courses string array.
        assertEquals(live.getResources().getStringArray(R.array.courses)[2], text(live, R.id.tv_subject));
        assertEquals("上课中", text(live, R.id.tv_live_state));
        until(() -> live.getString(R.string.score_in_live, 0).equals(text(live, R.id.tv_student_score)));

        // Grabbing a red packet worth 7 raises the on-screen score from 0 to 7.
        room.teacher("redpacket", "ext", "{\"redpacket_id\":\"R9\",\"state\":1}", "score", "7");
        LiveRoom.dialog(R.id.btn_grad_redpacket).findViewById(R.id.btn_grad_redpacket).performClick();
        until(() -> live.getString(R.string.score_in_live, 7).equals(text(live, R.id.tv_student_score)));
    }
}
