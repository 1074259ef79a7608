package com.dralatro.live.education.activity;

import static com.dralatro.live.education.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.config.Personal;
import com.dralatro.live.education.module.homework.HomeworkActivity;
import com.dralatro.live.education.module.replay.ReplayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(java.net.URI.create(AppConf.server).getPort());
        Personal.INSTANCE.setUid("0");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent link(String pathAndQuery, Class<? extends Activity> handler) {
        // resolveActivity returns null when no activity matches, so an unmatched link fails here
        // with a NullPointerException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("education://teacher-app.example" + pathAndQuery));
        assertEquals(handler.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    /** Opens the lesson link in RouteActivity and returns the screen it leads to. */
    private static Intent route(String lessonId) throws InterruptedException {
        Activity route = Robolectric.buildActivity(RouteActivity.class,
                link("/course/lesson/replaylive?lessonId=" + lessonId + "&courseId=201", RouteActivity.class)).setup().get();
        // A one-slot array lets the lambda keep the polled intent, since a local captured by a
        // lambda must be effectively final.
        Intent[] next = new Intent[1];
        // Each poll consumes one started intent, and the first non-null one is kept.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertTrue(route.isFinishing());
        return next[0];
    }

    @Test
    public void aLiveLessonLinkOpensTheLiveRoom() throws Exception {
        AppStart.logIn("student1", "123456");
        // Lesson 403 is live, so the live room opens with 403 under the extra named by
        // EXTRA_COURSE_ID.
        Intent live = route("403");
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("403", live.getStringExtra(LiveActivity.Companion.getEXTRA_COURSE_ID()));

        // The remaining links are only checked for resolution; they are not launched.
        link("/course/center", com.dralatro.live.education.activity.MainActivity.class);
        link("/course/studied", MyCourseActivity.class);
        link("/course/lesson/studyreport?lessonId=401", TestWebViewActivity.class);
        link("/course/detail?courseId=201", CourseDetailActivity.class);
        link("/course/lesson/homework?lessonId=401", HomeworkActivity.class);
    }

    @Test
    public void aLinkWithoutALessonOrWithoutTheServerOnlyCloses() throws Exception {
        AppStart.logIn("student1", "123456");
        // Without a lessonId, the route finishes at once and nothing is awaited.
        Activity bare = Robolectric.buildActivity(RouteActivity.class,
                link("/course/lesson/replaylive?courseId=201", RouteActivity.class)).setup().get();
        assertTrue(bare.isFinishing());

        // With the server stopped, the lesson lookup fails: the route must show the network-error
        // toast, finish, and start no screen.
        server.stop();
        Activity route = Robolectric.buildActivity(RouteActivity.class,
                link("/course/lesson/replaylive?lessonId=403&courseId=201", RouteActivity.class)).setup().get();
        await(() -> "网络异常，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(route.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aLessonNotLiveOpensItsReplayOrElseItsCourse() throws Exception {
        AppStart.logIn("student1", "123456");
        // Lesson 401 is over, so its replay opens with the lesson id.
        Intent replay = route("401");
        assertEquals(ReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("401", replay.getStringExtra(ReplayActivity.Companion.getEXTRA_LESSON()));

        // Lesson 404 is still to come, so the route falls back to course detail using courseId 201
        // from the link.
        Intent course = route("404");
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("201", course.getStringExtra("courseId"));
    }
}
