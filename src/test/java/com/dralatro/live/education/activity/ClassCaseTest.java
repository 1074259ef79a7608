/*
 * Drives the class-test review against a stub HTTP server, from a lesson's study report through
 * the class-case summary into the per-question analysis pager. Each test resets the shared uid,
 * starts the server and stops it afterwards, so tests share no server state. Screens are reached
 * with AppStart.follow, and content that arrives asynchronously is waited for with await, using
 * the text and page helpers from HomeworkTest.
 */
package com.dralatro.live.education.activity;

import static com.dralatro.live.education.AppStart.await;
import static com.dralatro.live.education.module.homework.HomeworkTest.lessonOption;
import static com.dralatro.live.education.module.homework.HomeworkTest.page;
import static com.dralatro.live.education.module.homework.HomeworkTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import cn.dorvemex.exerciseanalysis.ExerciseLayout;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.R;
import com.dralatro.live.education.config.Personal;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class ClassCaseTest {

    /**
     * Set in setUp and stopped in tearDown, which JUnit runs even when the test fails.
     */
    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        // Resets the Personal singleton's uid so a value left by an earlier test does not carry
        // over.
        Personal.INSTANCE.setUid("0");
        // Listens on the port named in the app's configured server URL, so the app's requests
        // reach it without other setup.
        server = ReplacementServer.start(URI.create(AppConf.server).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theStudyReportsClassTestIsReviewedQuestionByQuestion() throws Exception {
        // Picks the lesson entry by position and icon; follow then returns the report web page it
        // leads to.
        lessonOption(2, R.drawable.ic_reportt);
        TestWebViewActivity report = AppStart.follow(TestWebViewActivity.class);
        // the report page's "查看课堂测试" button calls the page's bridge
        WebView page = report.findViewById(R.id.test_webview);
        ((JavaScriptInterfaces) shadowOf(page).getJavascriptInterface("subjectdetail")).toClassCase("402");

        ClassCaseActivity classCase = AppStart.follow(ClassCaseActivity.class);
        // The summary fills in asynchronously, so the accuracy is awaited first: one right, one
        // wrong and none empty gives 1 of 2, or 50%.
        await(() -> "50%".equals(text(classCase.getWindow().getDecorView(), R.id.testcase_test_accuracy)));
        assertEquals("1", text(classCase.getWindow().getDecorView(), R.id.classcase_ans_ok));
        assertEquals("1", text(classCase.getWindow().getDecorView(), R.id.classcase_ans_err));
        assertEquals("0", text(classCase.getWindow().getDecorView(), R.id.classcase_ans_empty));
        classCase.findViewById(R.id.check_anasly_data).performClick();

        ParseDataActivity parse = AppStart.follow(ParseDataActivity.class);
        // The pager can be inflated after the activity starts, so its presence is awaited before
        // it is read.
        await(() -> parse.findViewById(R.id.exercise_viewpager) != null);
        ViewPager pager = parse.findViewById(R.id.exercise_viewpager);
        // Page 0 is found by part of its stem text. The student's answer and the correct answer
        // are both "3 3", so this is the right answer counted in the summary.
        ExerciseLayout blanks = page(pager, 0, "的相反数是");
        await(() -> "3 3".equals(text(blanks, R.id.my_select)));
        assertEquals("3 3", text(blanks, R.id.ok_select));
        assertTrue(text(blanks, R.id.solution).contains("互为相反数"));

        // Moves to index 1, the single-choice question where D was picked against the correct B,
        // which is the wrong answer in the summary.
        parse.findViewById(R.id.next).performClick();
        ExerciseLayout single = page(pager, 1, "1 + (−3)");
        await(() -> "D".equals(text(single, R.id.my_select)));
        assertEquals("B", text(single, R.id.ok_select));
        assertTrue(text(single, R.id.solution).contains("异号两数相加"));
    }

    @Test
    public void previousAfterTheLastQuestionTurnsBackToTheFirst() throws Exception {
        AppStart.logIn("student1", "123456");
        // Skips navigation: the analysis screen is built directly from a lessonId extra after
        // logging in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParseDataActivity.class).putExtra("lessonId", "402");
        ParseDataActivity parse = Robolectric.buildActivity(ParseDataActivity.class, intent).setup().get();
        ViewPager pager = parse.findViewById(R.id.exercise_viewpager);
        // An adapter count of 2 shows that both questions have loaded before the buttons are
        // pressed.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);

        parse.findViewById(R.id.next).performClick();
        await(() -> pager.getCurrentItem() == 1);
        // This second next is pressed while the pager is already on the last page, index 1;
        // previous must then land on index 0.
        parse.findViewById(R.id.next).performClick();
        parse.findViewById(R.id.previous).performClick();
        await(() -> pager.getCurrentItem() == 0);
        // The counter shows the one-based position, zero-padded, over the total.
        await(() -> "01/2".equals(text(parse, R.id.num)));
    }
}
