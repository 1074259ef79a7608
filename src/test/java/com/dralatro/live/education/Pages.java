package com.dralatro.live.education;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for tests that go through the main screen's pages and their lists. */
public final class Pages {
    private Pages() {
    }

    /** The page (fragment) of the given type that the activity holds. */
    public static <T extends Fragment> T page(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Lays the list out as on a screen, at the width it has there, and returns the row shown at the position. */
    public static View row(RecyclerView list, int position) {
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * A user's pause before the next tap. The app drops taps within 500 ms of the last one it took
     * (isFastDoubleClick, DelayClick); that time is static, so it is cleared as a new user's would be.
     */
    public static void pause() throws Exception {
        String[][] fields = {{"com.dralatro.live.education.util.CommonUtilKt", "mLastClickTime"},
                {"com.dralatro.live.education.util.DelayClick", "lastClickTime"}};
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.setLong(null, 0L);
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** Lets requests in flight finish and their answers reach the main thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }
}
