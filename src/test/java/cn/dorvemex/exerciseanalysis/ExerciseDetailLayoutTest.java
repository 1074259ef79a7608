/*
 * Drives ExerciseDetailLayout end to end under Robolectric. Each case passes a question JSON and a
 * saved-answer JSON to setData, drains the main looper, then reads the built views back by tag
 * through getViewContent or by child position. The cases cover choices, true/false, blanks, a free
 * answer with a photo, sorting and matching.
 */
package cn.dorvemex.exerciseanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dorvemex.exerciseanalysis.bean.RecordBean;
import cn.dorvemex.exerciseanalysis.decoder2.Decoder2;
import cn.dorvemex.exerciseanalysis.widget.DrawLineView;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ExerciseDetailLayoutTest {

    private ExerciseDetailLayout layout;

    @Before
    public void setUp() {
        // decoding runs on the calling thread here; the views still reach the layout through the main looper
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // layout sits in an attached view tree.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new ExerciseDetailLayout(activity);
        // in a scroll view, as a screen shows a long analysis
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);
        activity.setContentView(scroll);
    }

    @After
    public void tearDown() {
        // Resetting restores the default io scheduler, so the trampoline does not carry over into
        // other tests in the same process.
        RxJavaPlugins.reset();
    }

    private void show(String question, String answer) {
        layout.setData(question, answer);
        // idle runs everything already posted to the paused main looper, so each assertion after
        // show sees the views that this setData produced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(String tag) {
        // Returns null when no row carries the tag, as in the cases with no solution and the
        // matching case.
        return layout.getViewContent(tag);
    }

    /** Which option rows (children 1..n) are shown checked. */
    private String checked(int options) {
        StringBuilder out = new StringBuilder();
        // Child 0 is the question text, so the option rows start at child 1. Each row adds x when
        // its radio image is selected; three options with only the third selected give --x.
        for (int i = 1; i <= options; i++) {
            out.append(layout.getChildAt(i).findViewById(R.id.exercise_radiobutton_iv).isSelected() ? 'x' : '-');
        }
        return out.toString();
    }

    @Test
    public void choiceQuestionsShowMyAnswerTheKeyAndTheAnalysis() {
        // The student chose C and the key is B, so only the third row is marked. The label rows
        // show the solution text without its HTML tags.
        show("{\"id\":21,\"type\":101,\"content\":\"<p>1 + (−3) = ?</p>\",\"answer\":\"B\",\"correctAnswer\":[\"B\"],"
                + "\"solution\":\"<p>Signs differ: subtract.</p>\",\"accessory\":[{\"options\":[\"4\",\"−2\",\"2\"]}]}", "{\"result\":\"C\"}");
        assertEquals("1 + (−3) = ?", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("--x", checked(3));
        assertEquals("我的答案：C", text(Decoder2.TAG_MY_ANSWER));
        assertEquals("正确答案：B", text(Decoder2.TAG_CORRECT_ANSWER));
        assertEquals("答案解析：Signs differ: subtract.", text(Decoder2.TAG_ANSWER_ANALYSIS));
        layout.setViewVisibility(View.GONE, Decoder2.TAG_ANSWER_ANALYSIS);
        assertEquals(View.GONE, layout.findViewWithTag(Decoder2.TAG_ANSWER_ANALYSIS).getVisibility());
        assertEquals(View.VISIBLE, layout.findViewWithTag(Decoder2.TAG_MY_ANSWER).getVisibility());

        // Answers A and C mark rows one and three and are joined with no separator. With no
        // solution field, no analysis row is built.
        show("{\"id\":22,\"type\":102,\"content\":\"<p>Negative ones?</p>\",\"correctAnswer\":[\"A\",\"D\"],"
                + "\"accessory\":[{\"options\":[\"−5\",\"0\",\"3\",\"−0.5\"]}]}", "{\"result\":[\"A\",\"C\"]}");
        assertEquals("x-x-", checked(4));
        assertEquals("我的答案：AC", text(Decoder2.TAG_MY_ANSWER));
        assertEquals("正确答案：AD", text(Decoder2.TAG_CORRECT_ANSWER));
        assertEquals(null, text(Decoder2.TAG_ANSWER_ANALYSIS));

        // true/false marks the student's button ("1" false), not the key's ("0" true)
        show("{\"id\":23,\"type\":103,\"content\":\"<p>0 is neither positive nor negative.</p>\",\"correctAnswer\":[\"0\"]}",
                "{\"result\":\"1\"}");
        assertEquals("-x", checked(2));
        assertEquals("我的答案：错", text(Decoder2.TAG_MY_ANSWER));
        assertEquals("正确答案：对", text(Decoder2.TAG_CORRECT_ANSWER));
        // Showing the same question again with an empty answer string clears the mark set by the
        // previous call.
        show("{\"id\":23,\"type\":103,\"content\":\"<p>0 is neither positive nor negative.</p>\",\"correctAnswer\":[\"0\"]}", "");
        assertEquals("--", checked(2));
    }

    @Test
    public void aChoiceSavedWithoutAResultShowsNoAnswer() {
        // With no result field, every option stays unmarked and the my-answer label is followed by
        // nothing.
        show("{\"id\":30,\"type\":101,\"content\":\"<p>2 − 5 = ?</p>\",\"correctAnswer\":[\"A\"],"
                + "\"accessory\":[{\"options\":[\"−3\",\"3\"]}]}", "{}");
        assertEquals("--", checked(2));
        assertEquals("我的答案：", text(Decoder2.TAG_MY_ANSWER));
        assertEquals("正确答案：A", text(Decoder2.TAG_CORRECT_ANSWER));
    }

    @Test
    public void aTrueFalseKeyGivenOnlyAsTextIsShown() {
        // With an empty key list, the correct-answer row falls back to the answer field, shown
        // without its paragraph tags.
        show("{\"id\":29,\"type\":103,\"content\":\"<p>−1 is an integer.</p>\",\"answer\":\"<p>对</p>\",\"correctAnswer\":[]}",
                "{\"result\":\"0\"}");
        assertEquals("x-", checked(2));
        assertEquals("正确答案：对", text(Decoder2.TAG_CORRECT_ANSWER));
    }

    @Test
    public void blanksJoinTheAnswersAndMarkEmptyOnes() {
        // The student's blanks are joined by a full-width semicolon, and an empty blank shows as
        // three underscores. The key is joined by a plain semicolon.
        show("{\"id\":24,\"type\":201,\"content\":\"<p>−3: opposite <blk mlen=\\\"2\\\"></blk>, absolute <blk mlen=\\\"2\\\"></blk></p>\","
                + "\"correctAnswer\":[\"3\",\"3\"]}", "{\"result\":[\"3\",\"\"]}");
        assertEquals("我的答案：3；___", text(Decoder2.TAG_MY_ANSWER));
        assertEquals("正确答案：3;3", text(Decoder2.TAG_CORRECT_ANSWER));

        show("{\"id\":25,\"type\":202,\"content\":\"<p>Write two words.</p>\",\"answer\":\"<p>cat, dog</p>\"}",
                "{\"result\":[\"cat\",\"cow\"]}");
        assertEquals("我的答案：cat；cow", text(Decoder2.TAG_MY_ANSWER));
        assertEquals("正确答案：cat, dog", text(Decoder2.TAG_CORRECT_ANSWER));
    }

    @Test
    public void aFreeAnswerShowsTheTextAndATapOnItsPhotoReachesTheCaller() throws Exception {
        // A real 40 by 40 PNG on disk gives Picasso an image it can decode from a file URI.
        File photo = File.createTempFile("answer", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = Uri.fromFile(photo).toString();
        List<String> clicked = new ArrayList<>();
        // Collects each URL that the layout hands to its answer listener when a photo is tapped.
        layout.setAnswerCtrlListener(clicked::add);
        show("{\"id\":26,\"type\":203,\"content\":\"<p>Classify the rational numbers.</p>\",\"answer\":\"\",\"correctAnswer\":[],\"solution\":\"<p>Integers and fractions.</p>\"}",
                "{\"result\":{\"text\":[\"integers and fractions\"],\"imgs\":[\"" + url + "\"],\"audios\":[]}}");
        assertEquals("我的答案：integers and fractions", text(Decoder2.TAG_MY_ANSWER));
        assertEquals("正确答案：", text(Decoder2.TAG_CORRECT_ANSWER));
        RecyclerView photos = (RecyclerView) layout.getChildAt(2);
        // the picture loads on Picasso's threads, which deliver in batches on the clock
        for (int i = 0; i < 100 && clicked.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The photo items may appear only after several clock advances, so every round retries
            // the click until the listener has fired. The loop is bounded at 100 rounds of 250 ms.
            if (photos.getChildCount() > 0) clickPhoto(photos.getChildAt(0));
            // The real sleep gives Picasso's background threads time to work between the simulated
            // clock advances.
            Thread.sleep(20);
        }
        assertEquals(1, clicked.size());
        assertEquals(url, clicked.get(0));
    }

    private static void clickPhoto(View item) {
        // Walks the whole view tree of the item and clicks each ImageView that has a listener, so
        // the test does not depend on where the image sits.
        if (item instanceof android.widget.ImageView && item.hasOnClickListeners()) item.performClick();
        for (int i = 0; item instanceof ViewGroup && i < ((ViewGroup) item).getChildCount(); i++) {
            clickPhoto(((ViewGroup) item).getChildAt(i));
        }
    }

    @Test
    public void sortingShowsTheShuffledItemsWithMyOrderAndTheKeyAsTheirNumbers() {
        // The test does not know the order in which the items are displayed, so it locates each
        // one before checking the numbers.
        show("{\"id\":27,\"type\":301,\"content\":\"<p>Order from small to big.</p>\","
                + "\"accessory\":[{\"options\":[\"one\",\"two\",\"three\"]}]}", "{\"result\":[1,0,2]}");
        List<String> shown = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            shown.add(((TextView) ((ViewGroup) layout.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        assertTrue(shown.containsAll(java.util.Arrays.asList("one", "two", "three")));
        // The numbers are 1-based positions on screen. Example: with the items shown as two, one,
        // three, the key reads 2,1,3, and the result [1,0,2] (two, then one, then three) reads
        // 1,2,3.
        int one = shown.indexOf("one") + 1, two = shown.indexOf("two") + 1, three = shown.indexOf("three") + 1;
        assertEquals("正确答案：" + one + "," + two + "," + three, text(Decoder2.TAG_CORRECT_ANSWER));
        assertEquals("我的答案：" + two + "," + one + "," + three, text(Decoder2.TAG_MY_ANSWER));
    }

    @Test
    public void matchingDrawsMyLinesAndTheKeysLines() {
        show("{\"id\":28,\"type\":302,\"content\":\"<p>Match the animals to their sounds.</p>\",\"accessory\":["
                + "{\"options\":[\"cat\",\"meow\"]},{\"options\":[\"dog\",\"woof\"]},{\"options\":[\"cow\",\"moo\"]}]}",
                "{\"result\":[{\"left\":0,\"right\":1,\"right1\":-1,\"right2\":-1},{\"left\":1,\"right\":0,\"right1\":-1,\"right2\":-1}]}");
        // Child 1 holds the student's lines: row 0 left to row 1 right, and row 1 left to row 0
        // right.
        assertEquals("[0-0:1-1, 1-0:0-1]", lines(layout.getChildAt(1)));
        // Matching builds no my-answer text row; only the lines carry the student's answer.
        assertEquals(null, text(Decoder2.TAG_MY_ANSWER));
        assertEquals("正确答案：", text(Decoder2.TAG_CORRECT_ANSWER));
        // The key's lines on child 3 join each row's left column to the same row's right column.
        assertEquals("[0-0:0-1, 1-0:1-1, 2-0:2-1]", lines(layout.getChildAt(3)));
    }

    /** A matching view's lines as row-column:row-column. */
    private static String lines(View matching) {
        List<String> out = new ArrayList<>();
        for (RecordBean r : ((DrawLineView) matching.findViewById(R.id.match_draw_line_view)).getRecordList()) {
            out.add(r.getLeftBean().getTableBean().getRow() + "-" + r.getLeftBean().getTableBean().getColumn() + ":"
                    + r.getRightBean().getTableBean().getRow() + "-" + r.getRightBean().getTableBean().getColumn());
        }
        // Sorting makes the string independent of the order in which the view recorded its lines.
        java.util.Collections.sort(out);
        return out.toString();
    }
}
