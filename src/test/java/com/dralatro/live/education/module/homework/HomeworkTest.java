/*
 * Walks homework screens the way a student reaches them: log in, page the timetable's week strip
 * to the lesson's day, tap the lesson's homework button, answer in the pager, submit from the
 * toolbar and confirm, then check the score page and its review. It covers written homework,
 * spoken homework scored word by word with Robolectric's media player shadow, and homework already
 * handed in. It also checks the server's marking of every answer type, sent through the app's own
 * request without the UI. The static helpers find views by text or by background art and space out
 * taps. Each test resets the uid and the double-tap guard's time before starting the stub server.
 */
package com.dralatro.live.education.module.homework;

import static com.dralatro.live.education.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.dorvemex.exerciseanalysis.ExerciseLayout;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.R;
import com.dralatro.live.education.config.Personal;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class HomeworkTest {

    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        Personal.INSTANCE.setUid("0");
        // the app's double-tap guard keeps its last tap time in a static across tests
        Field lastClick = Class.forName("com.dralatro.live.education.util.CommonUtilKt").getDeclaredField("mLastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so the receiver is null; setting it to zero lets this test's first
        // tap count.
        lastClick.setLong(null, 0L);
        server = ReplacementServer.start(URI.create(AppConf.server).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeworkFromTheTimetableIsAnsweredSubmittedMarkedAndReviewed() throws Exception {
        // The written homework belongs to the lesson seven days ago.
        HomeworkActivity homework = openHomework(7);
        ViewPager pager = homework.findViewById(R.id.my_homework_adapter);
        // findViewById('B') looks up id 66, the char's code. The option views carry their letter's
        // code as id, and the true-or-false choices carry ids from 0.
        page(pager, 0, "1 + (−3)").findViewById('B').performClick();
        ExerciseLayout multiple = page(pager, 1, "是负数的有");
        multiple.findViewById('A').performClick();
        multiple.findViewById('D').performClick();
        page(pager, 2, "既不是正数").findViewById(0).performClick();
        ExerciseLayout blanks = page(pager, 3, "的相反数是");
        // Both blanks get 3, the answer that the marking test below also counts as right.
        fill(blanks, 0, "3");
        fill(blanks, 1, "3");
        // the free answer (203) is shown as not supported on this path: nothing to answer
        page(pager, 4, "暂不支持该题型");

        // A one-element array, because the anonymous class can only capture effectively final
        // locals. A count of exactly one shows the submit built a single result page.
        int[] resultPages = new int[1];
        homework.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override public void onFragmentCreated(FragmentManager manager, Fragment page, Bundle state) {
                if (page instanceof HomeworkSubmittedFragment) resultPages[0]++;
            }
        }, false);
        // The confirmation asks first because the free-answer page was left unanswered.
        submit(homework, "还有题目未作答，确定要提交吗？");

        // With two students and an average of 75, the other student's score must be 50.
        await(() -> "100".equals(text(homework, R.id.class_score)));
        assertEquals(1, resultPages[0]);
        assertEquals("1", text(homework, R.id.class_rank));
        assertEquals("2", text(homework, R.id.class_count));
        assertEquals("75", text(homework, R.id.class_average));
        assertEquals("掌握得很好，继续保持！", text(homework, R.id.reviews));

        // The analysis builds a new pager, in which the review shows the chosen answer as AD and
        // the correct one as A D.
        homework.findViewById(R.id.to_parse_data_view).performClick();
        await(() -> homework.findViewById(R.id.my_homework_adapter) != null);
        ExerciseLayout review = page(homework.findViewById(R.id.my_homework_adapter), 1, "是负数的有");
        await(() -> "AD".equals(text(review, R.id.my_select)));
        assertEquals("A D", text(review, R.id.ok_select));
    }

    @Test
    public void aSubmittedHomeworkOffersItsAnalysisInTheToolbar() throws Exception {
        synchronized (server.data()) {
            // student1 has handed in lesson 401's homework: only the first question answered, and right
            server.data().getAsJsonArray("homework_answers").add(JsonParser.parseString("{\"uid\": \"10001\", \"lesson\": \"401\", "
                    + "\"timestamp\": " + System.currentTimeMillis() / 1000 + ", \"elapsed_time\": 300, "
                    + "\"answers\": [{\"exam_resource_id\": \"5001\", \"answer\": \"B\"}]}"));
        }
        // The answers added above are for lesson 401, reached as the lesson seven days ago, so its
        // homework button now leads to the result.
        lessonOption(7, R.drawable.ic_homeworkk);
        HomeworkActivity homework = AppStart.follow(HomeworkActivity.class);
        await(() -> "25".equals(text(homework, R.id.class_score)));
        Toolbar toolbar = homework.findViewById(R.id.toolBar);
        // Waits for the parse item both to exist and to be visible before invoking it.
        await(() -> toolbar.getMenu().findItem(R.id.parse) != null && toolbar.getMenu().findItem(R.id.parse).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.parse, 0);
        await(() -> homework.findViewById(R.id.my_homework_adapter) != null);
    }

    @Test
    public void spokenHomeworkIsScoredWordByWordWithFeedbackAndSubmitted() throws Exception {
        List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
        // Gives every data source an empty MediaInfo so the shadow players can be prepared without
        // real media; the create listener then collects each player's shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The spoken homework belongs to the lesson one day ago.
        HomeworkActivity homework = openHomework(1);
        ViewPager pager = homework.findViewById(R.id.my_homework_adapter);
        ExerciseLayout first = page(pager, 0, "Good morning, Miss Li.");
        TextView sentence = read(first);
        ForegroundColorSpan[] words = ((Spanned) sentence.getText()).getSpans(0, sentence.length(), ForegroundColorSpan.class);
        // Four colour spans, one for each word of "Good morning, Miss Li."
        assertEquals(4, words.length);
        for (ForegroundColorSpan word : words) assertEquals(0xff1acb06, word.getForegroundColor());
        // The perfect sound resource must have been started or have finished playing on one of the
        // created players.
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.perfect
                && EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED).contains(p.getState())));

        // The next arrow moves to the last page, whose label switches to the submit text once it
        // is last.
        first.findViewById(R.id.next_video_img).performClick();
        ExerciseLayout last = page(pager, 1, "Nice to meet you.");
        await(() -> "完成提交".equals(text(last, R.id.next_video_txt)));
        read(last);
        last.findViewById(R.id.next_video_img).performClick();
        confirm("确定要提交作业吗？");

        await(() -> "100".equals(text(homework, R.id.class_score)));
    }

    /** Records the page's text: start, stop; returns the scored text. */
    private static TextView read(ExerciseLayout page) throws InterruptedException {
        // Starting the recording shows the stop control. After stop, the wait lasts until the text
        // is Spanned and carries colour spans, which marks the scoring as applied.
        page.findViewById(R.id.start_voice_img).performClick();
        await(() -> page.findViewById(R.id.stop_voice).isShown());
        page.findViewById(R.id.stop_voice).performClick();
        TextView text = page.findViewById(R.id.content_text);
        await(() -> text.getText() instanceof Spanned
                && ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class).length > 0);
        return text;
    }

    @Test
    public void bigAndReadingQuestionsSubmittedWithUnansweredOnesAskFirstAndCountThemUnanswered() throws Exception {
        // Two days ago; only pages 0 and 2 are answered, so the submit asks first and both the
        // score and the accuracy come out at 50.
        HomeworkActivity homework = openHomework(2);
        ViewPager pager = homework.findViewById(R.id.my_homework_adapter);
        page(pager, 0, "小明一共花了多少元").findViewById('A').performClick();
        page(pager, 2, "的次数是 3").findViewById(0).performClick();

        submit(homework, "还有题目未作答，确定要提交吗？");

        await(() -> "50".equals(text(homework, R.id.class_score)));
        assertEquals("正确率:50%", text(homework, R.id.homework_accuracy));
        assertEquals("还需加强练习，建议回看本节课。", text(homework, R.id.reviews));
    }

    @Test
    public void eachTypeIsMarkedRightWrongOrUnanswered() {
        // single B, multiple AD, judge 0 (true), fill-blank 3,3, free answer (not marked)
        String[][] sent = {
                {"B", "DA", "0", "3|3 ", "整数和分数"},
                {"C", "A", "1", "3|-3", "不会"},
                {"", "", "", "|", ""}};
        int[][] marks = {{1, 1, 1, 1, 0}, {2, 2, 2, 2, 0}, {-1, -1, -1, -1, -1}};
        for (int k = 0; k < sent.length; k++) {
            List<Answers> answers = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                // A limit of -1 keeps empty pieces: "|" becomes two empty answers for the two
                // blanks, and "" becomes one empty answer.
                ArrayList<String> given = new ArrayList<>(Arrays.asList(sent[k][i].split("\\|", -1)));
                // Question ids 5001 to 5005, one for each type in the order of the columns above.
                answers.add(new Answers(String.valueOf(5001 + i), given, 10, 0, 0, 0, 0, 0, 0, new ArrayList<>()));
            }
            List<Answers> marked = put("401", answers);
            for (int i = 0; i < 5; i++) assertEquals(sent[k][i], marks[k][i], marked.get(i).getCorrect_status());
        }
        // spoken: by the score sent with it, 60 and up right
        int[][] spoken = {{100, 1}, {50, 2}, {0, -1}};
        // c[0] goes into all four score fields and c[1] is the expected mark: 100 right, 50 wrong,
        // 0 unanswered.
        for (int[] c : spoken) {
            Answers read = new Answers("5012", new ArrayList<>(), 10, 1, c[0], c[0], c[0], c[0], 0, new ArrayList<>());
            assertEquals(c[1], put("405", Collections.singletonList(read)).get(0).getCorrect_status());
        }
    }

    /** Sends the answers the way the app does (QuestionServer's PUT) and returns them as the server marked them. */
    private static List<Answers> put(String lesson, List<Answers> answers) {
        // blockingFirst waits on the test thread for the first response and returns the answers
        // with the server's marks.
        return QuestionApis.INSTANCE.getRequest().putHomeworkAnswer(lesson, 50, new Gson().toJson(answers), "10001")
                .blockingFirst().getAnswers();
    }

    /** From the app's start: logs in, pages the timetable's week strip to the day and taps the lesson's homework. */
    static HomeworkActivity openHomework(int daysAgo) throws Exception {
        // Starts from login through lessonOption, then waits for and taps the do-homework button
        // until the question pager exists.
        lessonOption(daysAgo, R.drawable.ic_homeworkk);
        HomeworkActivity homework = AppStart.follow(HomeworkActivity.class);
        await(() -> homework.findViewById(R.id.btn_do_homework) != null);
        homework.findViewById(R.id.btn_do_homework).performClick();
        await(() -> homework.findViewById(R.id.my_homework_adapter) != null);
        return homework;
    }

    /** The lesson options are buttons told apart by their art: homework, study report... */
    public static void lessonOption(int daysAgo, int art) throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        main.findViewById(R.id.menu_course).performClick();
        ViewGroup lessons = main.findViewById(R.id.rcv_course);
        await(() -> lessons.isShown() && lessons.getChildCount() > 0);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        // (DAY_OF_WEEK + 5) % 7 is the number of days since this week's Monday: Sunday (1) gives
        // 6, Monday (2) gives 0, Wednesday (4) gives 2. A further day lies in the previous week,
        // so the strip is paged back once. Example: on a Wednesday, 7 days ago is more than 2, so
        // it pages back. One page back covers only seven more days.
        if (daysAgo > (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7) {
            pause();
            main.findViewById(R.id.btn_prev).performClick();
            pause();
        }
        int[] cells = {R.id.tv_sun, R.id.tv_mon, R.id.tv_tue, R.id.tv_wed, R.id.tv_thu, R.id.tv_fri, R.id.tv_sat};
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes the Sunday-first cells.
        main.findViewById(cells[day.get(Calendar.DAY_OF_WEEK) - 1]).findViewById(R.id.tv_calendar_day).performClick();
        View[] button = new View[1];
        // The one-element array lets the lambda hand out the button it found, and the wait lasts
        // until the lesson list shows that art.
        await(() -> (button[0] = option(lessons, art)) != null);
        pause();
        button[0].performClick();
    }

    /** A user's pause: the requests under way land, and the taps that follow aren't taken for a double tap. */
    static void pause() throws InterruptedException {
        // Ten rounds of running the main looper for 100 ms and sleeping 100 ms, about a second, so
        // responses from other threads arrive between rounds.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /** Shows the pager's page and returns it once its question (a text in it) is on screen. */
    public static ExerciseLayout page(ViewPager pager, int index, String question) throws InterruptedException {
        pager.setCurrentItem(index);
        View[] found = new View[1];
        await(() -> {
            // Neighbouring pages are attached as well, so every attached child is searched; the
            // one holding the question's text is returned.
            for (int i = 0; i < pager.getChildCount() && found[0] == null; i++) {
                if (contains(pager.getChildAt(i), question) != null) found[0] = pager.getChildAt(i);
            }
            return found[0] != null;
        });
        return (ExerciseLayout) found[0];
    }

    /** Taps the blank and types into the edit window it opens. */
    static void fill(ExerciseLayout page, int blank, String text) {
        // The title holding the ideographic space U+3000 is taken as the fill-blank text; only the
        // span whose id matches the blank is clicked.
        TextView title = contains(page, "\u3000");
        Editable editable = title.getEditableText();
        for (FillBlankSpan span : editable.getSpans(0, editable.length(), FillBlankSpan.class)) {
            if (span.id == blank) span.onClick(title);
        }
        // The edit window is the latest popup: child 0 is its edit box and child 1 its confirm
        // button.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup bar = (ViewGroup) window.getContentView();
        ((EditText) bar.getChildAt(0)).setText(text);
        bar.getChildAt(1).performClick();
    }

    /** Taps the toolbar's submit, checks the confirmation and confirms it. */
    static void submit(HomeworkActivity homework, String confirmation) throws InterruptedException {
        Toolbar toolbar = homework.findViewById(R.id.toolBar);
        await(() -> toolbar.getMenu().findItem(R.id.submit) != null && toolbar.getMenu().findItem(R.id.submit).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.submit, 0);
        confirm(confirmation);
    }

    static void confirm(String confirmation) {
        // Checks that the latest dialog's message is the expected one before tapping positive, so
        // a different dialog fails the test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(confirmation, ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        View view = root.findViewById(id);
        // Returns null when no view has the id; a view that is not a TextView throws
        // ClassCastException.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The first shown button drawn with the art. */
    static View option(View root, int art) {
        // Matches by the resource the background was created from, read through Robolectric's
        // drawable shadow. isShown also checks ancestors, so buttons inside hidden parents never
        // match.
        if (root.isShown() && root instanceof Button && root.getBackground() != null
                && shadowOf(root.getBackground()).getCreatedFromResId() == art) return root;
        // Depth-first in child order, so the first match found wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = option(((ViewGroup) root).getChildAt(i), art);
            if (found != null) return found;
        }
        return null;
    }

    /** The first text view whose text holds the text. */
    static TextView contains(View root, String text) {
        // A TextView whose text contains the given text matches; otherwise children are searched
        // depth-first and the first match is returned.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = contains(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
