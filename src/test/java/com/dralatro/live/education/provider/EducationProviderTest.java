/*
 * Checks the content provider that other apps use. A call() asks the app to fetch data from the
 * replacement server, and the provider notifies observers of that path once the data is stored.
 * The test then reads the stored data with query() or getType(). It covers today's schedule for
 * user 10001 and the preview play list for grade 7. It also covers the app-info Bundle, which
 * call() returns directly.
 */
package com.dralatro.live.education.provider;

import static com.dralatro.live.education.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.dralatro.live.education.AppConf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class EducationProviderTest {

    private static final Uri BASE = Uri.parse("content://com.dralatro.live.education.air.provider");
    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(java.net.URI.create(AppConf.server).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Watches exactly one path, with descendants off, and returns a flag that any change sets.
     * With a null Handler, onChange runs on the notifying thread, so no looper needs pumping. The
     * AtomicBoolean makes the flag visible to the test thread.
     */
    private static AtomicBoolean watch(ContentResolver resolver, String path) {
        AtomicBoolean changed = new AtomicBoolean();
        resolver.registerContentObserver(Uri.withAppendedPath(BASE, path), false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed.set(true);
            }
        });
        return changed;
    }

    @Test
    public void otherAppsGetTodaysScheduleThePlayListAndTheAppInfo() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        AtomicBoolean schedule = watch(resolver, "schedule");
        // The call only starts the fetch. Completion is seen through the schedule observer.
        resolver.call(BASE, "today_schedule", "10001", null);
        await(schedule::get);
        List<String> lessons = new ArrayList<>();
        try (Cursor c = resolver.query(Uri.withAppendedPath(BASE, "user/10001/schedule/today"), null, null, null, "lesson_id")) {
            while (c.moveToNext()) {
                // Each row becomes "lesson:order", e.g. "403:1", so one contains() checks both
                // columns.
                lessons.add(c.getString(c.getColumnIndexOrThrow("lesson_id")) + ":" + c.getInt(c.getColumnIndexOrThrow("course_order")));
            }
        }
        assertTrue(lessons.toString(), lessons.contains("403:1") && lessons.contains("411:1"));

        AtomicBoolean preview = watch(resolver, "preview");
        Bundle grade = new Bundle();
        grade.putInt("grade", 7);
        resolver.call(BASE, "play_list", "10001", grade);
        await(preview::get);
        // The play list is read back as the string getType returns for this path, not as a cursor.
        String videos = resolver.getType(Uri.withAppendedPath(BASE, "user/10001/preview/video"));
        assertTrue(videos, videos.contains("preview-404.mp4"));

        // Needs neither arg nor extras, and answers in the returned Bundle without any waiting.
        Bundle info = resolver.call(BASE, "education_apk_info", null, null);
        assertEquals(AppConf.endpointRoom, info.getString("room_url"));
        assertEquals("1.1.0", info.getString("version"));
    }
}
