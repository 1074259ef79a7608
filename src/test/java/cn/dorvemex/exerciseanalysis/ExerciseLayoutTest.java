/*
 * Checks, under Robolectric, how ExerciseLayout and Decoder turn question JSON into views and read
 * the user's answer back from them. Each test parses a question with Gson and hands it to the
 * layout through show, or to a Decoder directly. It then taps options or fills blanks on the built
 * views and checks the answer type, the answer strings and how the answer is judged. setUp must
 * run before show, because the trampoline scheduler it installs is what lets a single main-looper
 * idle finish the whole decode.
 */
package cn.dorvemex.exerciseanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dorvemex.exerciseanalysis.decode.Decoder;
import cn.dorvemex.exerciseanalysis.decode.SpokenTestDecoder;
import cn.dorvemex.exerciseanalysis.entity.AnswerStatu;
import cn.dorvemex.exerciseanalysis.entity.AnswerType;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ExerciseLayoutTest {

    /**
     * A new activity and layout are built in each setUp, so no test sees views or answers left by
     * another.
     */
    private Activity activity;
    private ExerciseLayout layout;

    @Before
    public void setUp() {
        // decoding runs on the calling thread here; the finished view still goes through the main looper
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The layout is made the content view so the views it builds are attached to a window; the
        // isShown check on option B depends on that.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new ExerciseLayout(activity);
        activity.setContentView(layout);
        layout.init(activity);
    }

    @After
    public void tearDown() {
        // Clears the trampoline handler so later test classes in the same JVM get RxJava's default
        // computation scheduler again.
        RxJavaPlugins.reset();
    }

    /** Decodes the question JSON into the layout the way HomeworkPagerAdapter does (answer mode). */
    private void show(String json) {
        EBagQuestion question = new Gson().fromJson(json, EBagQuestion.class);
        // Each call replaces the layout's content, which is why one test can show several
        // questions in turn and still find exactly one child.
        layout.setData(new Decoder(), question, null, null);
        // Without this idle the layout would have no children yet, and every findViewById in the
        // tests would return null.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserting the type here means each answer check also confirms which answer format the
     * question type was decoded into.
     */
    private EBagDataResult answer(AnswerType type) {
        EBagDataResult result = layout.getUserAnswer();
        assertEquals(type, result.getAnswerType());
        return result;
    }

    @Test
    public void singleChoiceIsShownAndATapChoosesTheAnswer() {
        // Options are lettered A, B, C in list order, so "Apple" is option B, which matches
        // correctAnswer.
        show("{\"id\":11,\"type\":101,\"content\":\"<p>Which one is a <b>fruit</b>?</p>\",\"correctAnswer\":[\"B\"],"
                + "\"accessory\":[{\"options\":[\"<p>Stone</p>\",\"<p>Apple</p>\",\"<p>Chair</p>\"]}]}");

        assertEquals(1, layout.getChildCount());
        // The title keeps only the text of the markup: the p and b tags are gone from its plain
        // string.
        assertEquals("Which one is a fruit?", ((TextView) layout.findViewById(R.id.tv_title)).getText().toString());
        ViewGroup options = layout.findViewById(R.id.decode_content);
        assertEquals(3, options.getChildCount());
        assertEquals("B.Apple", ((TextView) options.getChildAt(1).findViewById(R.id.exercise_radiobutton_tv)).getText().toString());
        // Each option view uses its letter as its id, so 'B' is looked up as the int 66.
        TextView optionB = layout.findViewById('B');
        assertTrue(optionB.isShown());
        // Nothing counts as answered before the first tap.
        assertFalse(layout.isHaveReply());

        optionB.performClick();

        EBagDataResult result = answer(AnswerType.SINGLE_CHOICE);
        assertEquals("11", result.getId());
        assertEquals(Collections.singletonList("B"), result.getAnswers());
        assertTrue(layout.isHaveReply());
        assertEquals(AnswerStatu.RIGHT, layout.getAnswerStatu());
    }

    @Test
    public void otherTypesGiveTheirAnswerFormats() {
        // Type 102 is shown here with the same lettered options as type 101.
        show("{\"id\":12,\"type\":102,\"content\":\"<p>Pick the even numbers</p>\",\"correctAnswer\":[\"A\",\"C\"],"
                + "\"accessory\":[{\"options\":[\"2\",\"3\",\"4\"]}]}");
        ((TextView) layout.findViewById('C')).performClick();
        ((TextView) layout.findViewById('A')).performClick();
        // Tapping C and then A gives "AC", so the letters come back in alphabetical order and not
        // in tap order; that matches correctAnswer A and C, giving RIGHT.
        assertEquals(Collections.singletonList("AC"), answer(AnswerType.MULTIPLE_CHOICE).getAnswers());
        assertEquals(AnswerStatu.RIGHT, layout.getAnswerStatu());

        show("{\"id\":13,\"type\":103,\"content\":\"<p>The sun is cold.</p>\",\"correctAnswer\":[\"1\"]}");
        ((TextView) layout.findViewById(1)).performClick();
        assertEquals(Collections.singletonList("1"), answer(AnswerType.JUDGMENT).getAnswers());
        assertEquals(AnswerStatu.RIGHT, layout.getAnswerStatu());

        // blanks are filled through the edit window that a tap on the blank opens
        show("{\"id\":14,\"type\":201,\"content\":\"<p>x<blk mlen=\\\"3\\\"></blk>y<blk mlen=\\\"3\\\"></blk>z<blk mlen=\\\"3\\\"></blk></p>\","
                + "\"correctAnswer\":[\"a\",\"b\",\"c\"]}");
        TextView title = layout.findViewById(R.id.tv_title);
        fill(title, 0, "a");
        fill(title, 2, "c");
        // Blank answers are joined with commas in blank order. The empty middle blank stays an
        // empty field, which gives "a,,c".
        assertEquals(Collections.singletonList("a,,c"), answer(AnswerType.FILL_BLANK).getAnswers());
        // Trace: x, then blank 0 as ideographic space + "a" + ideographic space, then y, then the
        // empty blank as three ideographic spaces, then z, then blank 2 as ideographic space + "c"
        // + ideographic space.
        assertEquals("x\u3000a\u3000y\u3000\u3000\u3000z\u3000c\u3000", title.getText().toString());
        // Blank 1 is empty while the key expects "b", so the whole answer is WRONG.
        assertEquals(AnswerStatu.WRONG, layout.getAnswerStatu());

        // anything else has no answer key
        show("{\"id\":15,\"type\":203,\"category\":1,\"content\":\"<p>Draw a cat.</p>\"}");
        assertEquals(AnswerStatu.UNCERTAINTY, layout.getAnswerStatu());
    }

    @Test
    public void aMultipleChoiceTappedAgainToClearIsNoLongerAnswered() {
        show("{\"id\":16,\"type\":102,\"content\":\"<p>Pick the even numbers</p>\",\"correctAnswer\":[\"A\",\"C\"],"
                + "\"accessory\":[{\"options\":[\"2\",\"3\",\"4\"]}]}");
        TextView optionA = layout.findViewById('A');
        optionA.performClick();
        assertTrue(layout.isHaveReply());

        // A second tap on a chosen option deselects it.
        optionA.performClick();

        assertFalse(layout.isHaveReply());
        // With no option chosen, the answer list holds one null element rather than being empty.
        assertEquals(Collections.singletonList(null), answer(AnswerType.MULTIPLE_CHOICE).getAnswers());
    }

    @Test
    public void aMultipleChoiceBuiltAsSeparateViewsKeepsTheTappedOptions() {
        // This Decoder is built without an ExerciseLayout, so its views are checked as a bare
        // array.
        Decoder decoder = new Decoder(new Gson().fromJson("{\"id\":17,\"type\":102,\"content\":\"<p>Pick the even numbers</p>\","
                + "\"correctAnswer\":[\"A\",\"C\"],\"accessory\":[{\"options\":[\"2\",\"3\",\"4\"]}]}", EBagQuestion.class), null);
        View[] views = decoder.getDecodeView(activity, null);
        // Here index 3 is option C and index 1 is option A. Tapping them in reverse order must
        // still give "AC".
        views[3].performClick();
        views[1].performClick();
        assertEquals(Collections.singletonList("AC"), decoder.getUserAnswer().getAnswers());
        assertTrue(decoder.isUserRight());
    }

    @Test
    public void aSpokenSpellOfNineSegmentsStartsRecordingWithAllOfThem() {
        // isSpoken 2 with nine dash-separated segments. The first segment appears again at
        // position five, so repeated segments are also covered.
        Decoder decoder = new Decoder(new Gson().fromJson("{\"id\":18,\"isSpoken\":2,"
                + "\"content\":\"<p>a1-a2-a3-a4-a1-a2-a3-a4-b</p>\"}", EBagQuestion.class), null);
        // This overload takes a text colour and returns a single view, not an array.
        View view = decoder.getDecodeView(activity, null, Color.BLACK);
        List<String> started = new ArrayList<>();
        decoder.setOnSpokenClickLister(new SpokenTestDecoder.OnSpokenClickListener() {
            public void onStartClick(String str) { started.add(str); }
            public void onStopClick() { }
            public void onNextClick() { }
            public void onReplayClick() { }
        });
        // A tap on the start image must call onStartClick once, with one string built from every
        // segment.
        view.findViewById(R.id.start_voice_img).performClick();
        assertEquals(1, started.size());
        // Only the string's head and tail are checked. The string itself is the failure message,
        // so a mismatch prints what was built.
        assertTrue(started.get(0), started.get(0).startsWith("星(a1)") && started.get(0).endsWith(")星(bo1)"));
    }

    /**
     * Opens a blank's edit window by clicking its FillBlankSpan with the title view. Blanks are
     * matched by span.id, which counts from 0.
     */
    private void fill(TextView title, int blank, String text) {
        Editable editable = title.getEditableText();
        for (FillBlankSpan span : editable.getSpans(0, editable.length(), FillBlankSpan.class)) {
            if (span.id == blank) {
                span.onClick(title);
            }
        }
        // The popup is not a child of the layout, so it is read from the application shadow. Child
        // 0 of its content is the input and child 1 the button that commits it.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ViewGroup bar = (ViewGroup) window.getContentView();
        ((EditText) bar.getChildAt(0)).setText(text);
        bar.getChildAt(1).performClick();
        // Committing must close the window, or the next fill would reuse a stale popup.
        assertFalse(window.isShowing());
    }
}
