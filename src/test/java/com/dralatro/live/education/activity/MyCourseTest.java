/*
 * Drives the course list screen against a local stub server. It checks that the grade and subject
 * spinners filter the studying and past pages, that the filters still reach the pages after the
 * activity or a fragment view is rebuilt, and that a CourseBean survives a Parcel round trip. Each
 * test starts a ReplacementServer and resets the uid before logging in, and stops the server
 * afterwards. The helpers find a SourceFragment by its type and read its list size or visible
 * text, which await polls until loading settles.
 */
package com.dralatro.live.education.activity;

import static com.dralatro.live.education.AppStart.await;
import static com.dralatro.live.education.AppStart.follow;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.R;
import com.dralatro.live.education.config.Personal;
import com.dralatro.live.education.data.CourseBean;
import com.dralatro.live.education.fragment.SourceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MyCourseTest {

    /**
     * One handle per test: started in setUp and stopped in tearDown, so the next test can bind the
     * same port again.
     */
    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        // The stub listens on the port named in the app's configured server URL, so the app's
        // requests reach it unchanged.
        server = ReplacementServer.start(java.net.URI.create(AppConf.server).getPort());
        // Personal.INSTANCE is a singleton, so its uid is reset before every test to keep an
        // earlier test's login from carrying over.
        Personal.INSTANCE.setUid("0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Searches the fragments attached to the activity for the SourceFragment whose getType equals
     * the requested type. If none matches, it throws AssertionError with that type in the message.
     */
    private static View page(MyCourseActivity activity, long type) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SourceFragment && ((SourceFragment) f).getType() == type) return f.getView();
        }
        throw new AssertionError("no page " + type);
    }

    /**
     * Returns -1, not 0, when the list is hidden or has no adapter. This separates "not loaded or
     * showing the empty page" from a real item count.
     */
    private static int count(View page) {
        RecyclerView list = page.findViewById(R.id.source_recycler);
        return list.isShown() && list.getAdapter() != null ? list.getAdapter().getItemCount() : -1;
    }

    /**
     * Depth-first search over the view tree. A TextView matches only if its text is exactly equal
     * and isShown is true, which requires every ancestor to be visible, so text on a hidden empty
     * page does not count.
     */
    private static boolean shows(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void coursesFilteredByGradeAndSubjectStudyingAndPastThenDetail() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        main.findViewById(R.id.btn_courses).performClick();
        MyCourseActivity my = follow(MyCourseActivity.class);
        View studying = page(my, SourceFragment.STUDYING);
        // Before any filter is chosen, the stub data gives this student two studying courses.
        await(() -> count(studying) == 2);

        ((Spinner) my.findViewById(R.id.subjectSpinner)).setSelection(2);
        // Spinner positions are adapter indices: subject position 2 narrows the studying list to
        // one course.
        await(() -> count(studying) == 1);
        my.findViewById(R.id.tab_learned).performClick();
        View past = page(my, SourceFragment.STUDIED);
        // The past page opens with the filter already chosen and shows its empty-page text.
        await(() -> shows(past, "暂无往期课程"));

        ((Spinner) my.findViewById(R.id.subjectSpinner)).setSelection(1);
        ((Spinner) my.findViewById(R.id.gradeSpinner)).setSelection(7);
        // Subject position 1 with grade position 7 leaves one past course; tapping its row must
        // open the detail screen for course 204.
        await(() -> count(past) == 1);
        RecyclerView list = past.findViewById(R.id.source_recycler);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        CourseDetailActivity detail = follow(CourseDetailActivity.class);
        assertEquals("204", detail.getIntent().getStringExtra("courseId"));
    }

    @Test
    public void theFiltersStillReachThePagesAfterTheScreenIsRecreated() throws Exception {
        AppStart.logIn("student1", "123456");
        // Built through a controller rather than from the main screen's button, so the same screen
        // can be recreated below.
        ActivityController<MyCourseActivity> controller = Robolectric.buildActivity(MyCourseActivity.class).setup();
        await(() -> count(page(controller.get(), SourceFragment.STUDYING)) == 2);

        // recreate destroys and rebuilds the activity with its saved state. The old views are
        // gone, so the page is looked up again on controller.get().
        controller.recreate();
        MyCourseActivity my = controller.get();
        View studying = page(my, SourceFragment.STUDYING);
        await(() -> count(studying) == 2);
        ((Spinner) my.findViewById(R.id.subjectSpinner)).setSelection(2);
        await(() -> count(studying) == 1);
    }

    @Test
    public void aPageWhoseViewIsRecreatedStillShowsItsEmptyPage() throws Exception {
        AppStart.logIn("student1", "123456");
        MyCourseActivity my = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        View first = page(my, SourceFragment.STUDYING);
        await(() -> count(first) == 2);
        // Takes the first fragment in the manager's list as the studying page.
        androidx.fragment.app.Fragment frag = my.getSupportFragmentManager().getFragments().get(0);
        // Detach then attach destroys and rebuilds only this fragment's view, keeping the fragment
        // instance. commitNow runs each step at once, so the next line sees the new view.
        my.getSupportFragmentManager().beginTransaction().detach(frag).commitNow();
        my.getSupportFragmentManager().beginTransaction().attach(frag).commitNow();
        ((Spinner) my.findViewById(R.id.subjectSpinner)).setSelection(5);
        // frag.getView() is read inside the lambda because the view held in first was discarded.
        // Subject position 5 leaves no studying course, so the empty-page text must appear.
        await(() -> shows(frag.getView(), "暂无同步课程"));
    }

    @Test
    public void aCourseReadBackFromABundleKeepsItsOwnAndItsBaseFields() {
        CourseBean course = new CourseBean(2, 12, 3, "2026-05-01 08:00:00", 0, 1, "403", "春季");
        course.setF_id("204");
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        Parcel parcel = Parcel.obtain();
        // The bundle is written into a Parcel, and the position is rewound to 0 before reading;
        // otherwise reading would start at the end of the data.
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Passing CourseBean's class loader lets the bundle find the Parcelable type when it reads
        // the course back.
        CourseBean back = parcel.readBundle(CourseBean.class.getClassLoader()).getParcelable("course");
        assertEquals(course, back);
        // The id set through setF_id, separately from the constructor, is checked on its own.
        assertEquals("204", back.getF_id());
    }
}
