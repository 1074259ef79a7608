/*
 * Exercises the course detail screen against the stub server: course info, the lesson outline and
 * each lesson's action buttons, the intro video and its fullscreen player, the teacher tab, and
 * the page's behaviour when its fragment view is detached or reattached. openFirstCourse walks the
 * real navigation from login through the course list, and readyVideo finds a video fragment whose
 * loading spinner has gone. Where only the target and the extras matter, started intents are read
 * from the application shadow instead of being followed.
 */
package com.dralatro.live.education.activity;

import static com.dralatro.live.education.AppStart.await;
import static com.dralatro.live.education.AppStart.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.IDManager;
import com.dralatro.live.education.R;
import com.dralatro.live.education.config.Personal;
import com.dralatro.live.education.module.course.introduction.controller.activity.VideoActivity;
import com.dralatro.live.education.module.course.introduction.controller.fragment.CourseDetailFragment;
import com.dralatro.live.education.module.course.introduction.controller.fragment.VideoFragment;
import com.google.gson.JsonArray;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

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

    /**
     * Each call consumes one started intent, so reads must come in the same order as the clicks.
     * Null means nothing was started since the last read.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Returns null when the id is absent under root, so await conditions built on it stay false
     * instead of throwing.
     */
    private static String text(View root, int id) {
        TextView v = root.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /**
     * Looks only at the RecyclerView's attached children, not at every adapter item, so a row
     * scrolled out of view also yields null.
     */
    private static View row(RecyclerView list, String lesson) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (lesson.equals(text(list.getChildAt(i), R.id.tv_lesson_name))) return list.getChildAt(i);
        }
        return null;
    }

    /** Logs student1 in and opens the first of my courses (201). */
    private static CourseDetailActivity openFirstCourse() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        main.findViewById(R.id.btn_courses).performClick();
        MyCourseActivity my = follow(MyCourseActivity.class);
        RecyclerView courses = my.findViewById(R.id.source_recycler);
        // Waits for both course rows so that the click lands on a bound row.
        await(() -> courses.getChildCount() == 2);
        courses.getChildAt(0).performClick();
        return follow(CourseDetailActivity.class);
    }

    /** The intro video of a fragment's page has left buffering (the loading spinner is gone). */
    private static VideoFragment readyVideo(FragmentActivity activity) {
        // The first VideoFragment whose view is inflated and whose spinner is GONE wins; otherwise
        // the result is null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFragment && f.getView() != null
                    && f.getView().findViewById(R.id.view_loading).getVisibility() == View.GONE) return (VideoFragment) f;
        }
        return null;
    }

    @Test
    public void infoOutlineActionsIntroVideoAndTeacher() throws Exception {
        CourseDetailActivity detail = openFirstCourse();

        // The course name appearing is the sign that the detail reply has been applied.
        await(() -> "七年级数学同步课秋季班".equals(text(detail.getWindow().getDecorView(), R.id.tv_course_name)));
        RecyclerView outline = detail.findViewById(R.id.rcv_courses);
        await(() -> row(outline, "第2讲 整式的加减") != null);
        View lesson = row(outline, "第2讲 整式的加减");
        // The main-looper clock is advanced one second before each button press so that work the
        // screen posted with a delay has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        lesson.findViewById(R.id.function_button).performClick();
        // The first action opens the report web page, and the second passes lesson 402 under
        // "lesson_id".
        assertEquals(TestWebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        lesson.findViewById(R.id.function_button_1).performClick();
        assertEquals("402", nextStarted().getStringExtra("lesson_id"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        lesson.findViewById(R.id.function_button_3).performClick();
        Intent handout = nextStarted();
        // The handout action opens the PDF viewer with two entries in its links list.
        assertEquals(PdfViewerActivity.class.getName(), handout.getComponent().getClassName());
        assertEquals(2, handout.getStringArrayListExtra("links").size());

        // The detail tab loads the intro video; its fullscreen button opens VideoActivity, which
        // must reach the ready state by itself.
        detail.findViewById(R.id.btn_course_detail).performClick();
        await(() -> readyVideo(detail) != null);
        readyVideo(detail).getView().findViewById(R.id.exo_fullscreen).performClick();
        VideoActivity video = follow(VideoActivity.class);
        await(() -> readyVideo(video) != null);

        // The teacher tab shows the teacher name served for this course.
        detail.findViewById(R.id.btn_video).performClick();
        await(() -> "陈老师".equals(text(detail.findViewById(R.id.fl_teacher), R.id.tv_name)));
    }

    @Test
    public void theDetailPageLoadsAgainWhenItsViewIsRecreated() throws Exception {
        CourseDetailActivity detail = openFirstCourse();
        await(() -> "七年级数学同步课秋季班".equals(text(detail.getWindow().getDecorView(), R.id.tv_course_name)));
        detail.findViewById(R.id.btn_course_detail).performClick();
        await(() -> readyVideo(detail) != null);
        Fragment page = detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CourseDetailFragment).findFirst().get();
        // Detaching and then reattaching with commitNow destroys and recreates the fragment's view
        // synchronously. The content view must become visible again, so the recreated view has to
        // be filled anew.
        detail.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        detail.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // Looked up after the reattach, because the old view was discarded on detach.
        View content = page.getView().findViewById(R.id.view_content);
        await(() -> content.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDetailReplyAfterThePageViewIsGoneIsDropped() throws Exception {
        Throwable[] crash = new Throwable[1];
        // Captures any error RxJava sends to its global handler, such as one raised after the view
        // is gone, instead of letting it reach the thread. The reset in finally restores the
        // default handler for later tests.
        RxJavaPlugins.setErrorHandler(e -> crash[0] = e);
        try {
            CourseDetailActivity detail = openFirstCourse();
            await(() -> "七年级数学同步课秋季班".equals(text(detail.getWindow().getDecorView(), R.id.tv_course_name)));
            detail.findViewById(R.id.btn_course_detail).performClick();
            // Runs the tab switch now so the fragment exists and its detail request is in flight.
            detail.getSupportFragmentManager().executePendingTransactions();
            Fragment page = detail.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof CourseDetailFragment).findFirst().get();
            // The view is torn down while the reply is still pending.
            detail.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
            // Real time lets the reply arrive from the server thread; main-looper time then
            // delivers it to the fragment that no longer has a view.
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        } finally {
            RxJavaPlugins.reset();
        }
        // Null means nothing reached the RxJava error handler.
        assertNull(crash[0]);
    }

    @Test
    public void withNoLessonLiveTheOutlineStillListsTheLessonsToCome() throws Exception {
        // without lesson 403, course 201 has 401 and 402 over and 404 to come, none live
        synchronized (server.data()) {
            // Edited under the data lock because the server's request threads read the same
            // object.
            JsonArray lessons = server.data().getAsJsonArray("lessons");
            // Walks backwards so that removing an element does not shift the ones still to be
            // checked.
            for (int i = lessons.size() - 1; i >= 0; i--) {
                if (lessons.get(i).getAsJsonObject().get("id").getAsString().equals("403")) lessons.remove(i);
            }
        }
        CourseDetailActivity detail = openFirstCourse();

        RecyclerView outline = detail.findViewById(R.id.rcv_courses);
        await(() -> row(outline, "第2讲 整式的加减") != null);
        // Both a finished lesson and the one still to come must be listed.
        await(() -> row(outline, "第4讲 方程的应用") != null);
    }

    @Test
    public void unknownCourseShowsTheErrorView() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        Bundle args = new Bundle();
        args.putString("courseId", "999");
        // Dispatches the "course" route directly with an id that the stub data does not hold.
        IDManager.INSTANCE.dispatch(main, "course", args);
        CourseDetailActivity detail = follow(CourseDetailActivity.class);
        await(() -> detail.findViewById(R.id.ll_callback_error).isShown());
        // The content stays hidden while the error view is shown.
        assertEquals(View.GONE, detail.findViewById(R.id.view_content).getVisibility());
    }
}
