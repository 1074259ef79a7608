/*
 * Drives a logged-in student's course centre page against a stub server that is started for each
 * test on the port of the configured server address. The first test waits for the banners, the
 * courses and the category labels. It then narrows the list with a label and checks the detail
 * intent that a tap on the remaining course starts. The second test picks a grade through the
 * grade dialog and checks the empty-list state. The uid is reset before each login, and the server
 * is stopped after every test, so no test reuses another's server.
 */
package com.dralatro.live.education.module.course.center;

import static com.dralatro.live.education.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.Pages;
import com.dralatro.live.education.R;
import com.dralatro.live.education.module.course.center.controller.CourseCenterFragment;
import com.dralatro.live.education.module.course.center.ui.BannerView;
import com.dralatro.live.education.activity.CourseDetailActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CourseCenterTest {

    /**
     * Set in setUp and stopped in tearDown, so each test talks to its own server instance.
     */
    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        // The stored uid lives in a singleton, so it is reset to "0" before each test logs in
        // again.
        com.dralatro.live.education.config.Personal.INSTANCE.setUid("0");
        // The stub listens on the port that AppConf.server names, so the app's requests reach it
        // with no extra setup.
        server = ReplacementServer.start(URI.create(AppConf.server).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCentreShowsBannersAndTheCoursesOfTheChosenCategoryAndATapOpensTheDetail() throws Exception {
        View centre = Pages.page(AppStart.logIn("student1", "123456"), CourseCenterFragment.class).getView();
        BannerView banners = centre.findViewById(R.id.view_banner);
        RecyclerView courses = centre.findViewById(R.id.rcv_course_center);
        TagFlowLayout labels = centre.findViewById(R.id.view_flow);
        // every grade and subject: the four courses still running; the server's labels and "past courses"
        await(() -> banners.getMBanners().size() == 2 && courses.getAdapter().getItemCount() == 4 && labels.getChildCount() == 4);

        // Tapping the second label narrows the list to a single course, which is the row tapped
        // next.
        labels.getChildAt(1).performClick();
        await(() -> courses.getAdapter().getItemCount() == 1);
        Pages.row(courses, 0).performClick();
        // Robolectric records the started intent instead of launching the activity; its courseId
        // extra must name the one course left, 204.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("204", detail.getStringExtra("courseId"));
    }

    @Test
    public void aGradeWithoutCoursesShowsTheEmptyList() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        View centre = Pages.page(main, CourseCenterFragment.class).getView();
        RecyclerView courses = centre.findViewById(R.id.rcv_course_center);
        await(() -> courses.getAdapter().getItemCount() == 4);

        // The grade button belongs to the activity's layout rather than the fragment's view, so it
        // is looked up through main.
        main.findViewById(R.id.btn_grade).performClick();
        Dialog grades = ShadowDialog.getLatestDialog();
        // 初三: no course is for grade 9
        Pages.row(grades.findViewById(R.id.grade_rcv), 9).performClick();
        grades.findViewById(R.id.btn_confirm).performClick();
        // Once the empty layout is shown, the list itself must be GONE and the empty text must be
        // the one asserted.
        await(() -> centre.findViewById(R.id.ll_missing_data).isShown());
        assertEquals("暂无课程", ((TextView) centre.findViewById(R.id.tv_empty)).getText().toString());
        assertEquals(View.GONE, courses.getVisibility());
        // The button may show more lines under the grade, so splitting on the newline keeps only
        // the first line, the grade name.
        assertEquals("初三", ((TextView) main.findViewById(R.id.btn_grade)).getText().toString().split("\n")[0]);
    }
}
