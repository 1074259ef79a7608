/*
 * Drives a student's live room through its in-room features, with LiveRoom playing the teacher.
 * Each test enters a fresh copy of a seed lesson and sends teacher commands, which change the stub
 * server's state and are published to the broker. It then waits with LiveRoom.until, which also
 * moves the main looper's clock on, for the room's dialogs, fragments and panels to follow. What
 * the app sends back is checked by reading the stub server's JSON data under its lock. setUp and
 * tearDown pair one LiveRoom with each test, so each test starts with a purged queue and ends with
 * the room, service, broker connection and server closed.
 */
package com.dralatro.live.education.activity;

import static com.dralatro.live.education.activity.LiveRoom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CompoundButton;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.IDManager;
import com.dralatro.live.education.Pages;
import com.dralatro.live.education.R;
import com.dralatro.live.education.fragment.LiveRoomFragment;
import com.dralatro.live.education.module.room.focus.FaceRecognitionFragment;
import com.dralatro.live.education.module.room.pk.PKUtil;
import com.dralatro.live.education.module.room.pk.ui.controller.PKDetailActivity;
import com.dralatro.live.education.module.room.ui.ActivityBallView;
import com.dralatro.live.education.module.room.player.exo.EXOPlayerFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sensetime.humanaction.DetectService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

/** Issue 17: co-streaming, PK, the statistics panel, focus and the in-room check-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomFeaturesTest {

    /**
     * One room per test, built in setUp and closed in tearDown. Its lesson 417 is a copy of seed
     * lesson 403 and of that lesson's check-ins.
     */
    private LiveRoom room;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom("417", "403");
        // Reports a front camera to the app for every test, before any room is entered.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
    }

    @After
    public void tearDown() throws Exception {
        room.close();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Finds a co-streaming application in the server's rtn_applies by apply_id, holding the data's
     * lock because the server thread writes it. It returns a deep copy, so assertions see a
     * snapshot, and null when no entry has that id.
     */
    private JsonObject apply(String id) {
        synchronized (room.server.data()) {
            for (JsonElement e : room.server.data().getAsJsonArray("rtn_applies")) {
                if (id.equals(e.getAsJsonObject().get("apply_id").getAsString())) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /**
     * The fragment in the room's left container, which the co-streaming tests expect to switch
     * between the stream player and the co-streaming room.
     */
    private Fragment left(LiveActivity live) {
        return live.getSupportFragmentManager().findFragmentById(R.id.fl_left_container);
    }

    @Test
    public void coStreamingJoinsTheTeachersRoomAndShowsTheResultWhenClosed() throws Exception {
        LiveActivity live = room.enter();
        // An OPENED application makes the room ask the student to join. Accepting makes the server
        // record this student's uid as the application's win_user.
        room.teacher("rtn_apply", "ext", "{\"apply_id\":\"A1\",\"apply_state\":\"OPENED\"}");
        LiveRoom.dialog(R.id.btn_positive).findViewById(R.id.btn_positive).performClick();
        until(() -> "10004".equals(apply("A1").get("win_user").getAsString()));

        // The switch to the co-streaming room runs as delayed main-looper work, so the clock is
        // moved on five seconds before the test waits for both video views.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        until(() -> left(live) instanceof LiveRoomFragment && left(live).getView() != null
                && left(live).getView().findViewById(R.id.remote_video_view_teacher).getVisibility() == View.VISIBLE
                && left(live).getView().findViewById(R.id.local_video_view).getVisibility() == View.VISIBLE);

        // Closing the application shows a result dialog with the points earned and removes the
        // room fragment found by its tag. After another delay, the stream player is back.
        room.teacher("rtn_apply", "ext", "{\"apply_id\":\"A1\",\"apply_state\":\"CLOSED\"}");
        Dialog result = LiveRoom.dialog(R.id.tv_points);
        assertTrue(text(result.getWindow().getDecorView(), R.id.tv_points).contains("4"));
        assertNull(live.getSupportFragmentManager().findFragmentByTag(LiveActivity.TAG_ROOM_FRAG));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        until(() -> left(live) instanceof EXOPlayerFragment);
    }

    @Test
    public void aRefusedCoStreamingSendsTheRefusalAndStaysInThePlayer() throws Exception {
        LiveActivity live = room.enter();
        room.teacher("rtn_apply", "ext", "{\"apply_id\":\"A2\",\"apply_state\":\"OPENED\"}");
        // Declining dismisses the dialog at once and stores a DENIED response under the student's
        // uid, leaving win_user empty.
        Dialog ask = LiveRoom.dialog(R.id.btn_negative);
        ask.findViewById(R.id.btn_negative).performClick();
        assertTrue(!ask.isShowing());
        until(() -> apply("A2").has("responses"));
        assertEquals("DENIED", apply("A2").getAsJsonObject("responses").getAsJsonObject("10004").get("state").getAsString());
        assertEquals("", apply("A2").get("win_user").getAsString());
        // Six seconds, longer than the five that sufficed after an acceptance, show that the room
        // never moves to the co-streaming fragment.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(!(left(live) instanceof LiveRoomFragment));
    }

    @Test
    public void statisticsPanelShowsTheCreditGainedAndTheActivityBall() throws Exception {
        LiveActivity live = room.enter();
        // A praise with a reward score of 6 is expected to show 6 credit, 6 experience and 60
        // activity points, with the level text for that total.
        room.teacher("live_praise", "ext", "{\"student_id\":\"10004\",\"reward_score\":6}");
        View panel = live.findViewById(R.id.view_live_statistics);
        until(() -> panel.getVisibility() == View.VISIBLE && text(panel, R.id.tv_achievement_credit).equals("+6 分"));
        assertEquals("+6 经验", text(panel, R.id.tv_achievement_exp));
        assertEquals("+60 点", text(panel, R.id.tv_myself_activity));
        assertEquals("童生", text(panel, R.id.tv_level));

        // With a baseline of 100, the 40 points left in the ball's text are the baseline less the
        // 60 activity points the praise gave.
        room.teacher("activity_baseline", "ext", "100");
        until(() -> ball(live) != null && text(ball(live), R.id.tv_left).equals("距离收到连麦邀请，还差 40 点活跃度"));
    }

    /**
     * The activity ball is added to the window manager rather than to the activity's layout, so it
     * is searched for among the views the shadow window manager holds. The result is null until
     * the ball is shown.
     */
    private static View ball(LiveActivity live) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(live.getWindowManager())).getViews()) {
            if (v instanceof ActivityBallView) return v;
        }
        return null;
    }

    @Test
    public void pkMatchesAnOpponentInTheRoomAndShowsTheResultAtTheEnd() throws Exception {
        LiveActivity live = room.enter();
        // A praise of 2 starts PK matching. The match dialog's start button turns visible once an
        // opponent is found, and the opponent's name comes from the stub server's data.
        room.teacher("live_praise", "ext", "{\"student_id\":\"10004\",\"reward_score\":2}");
        Dialog match = LiveRoom.dialog(R.id.btn_start_pk);
        until(() -> match.findViewById(R.id.btn_start_pk).getVisibility() == View.VISIBLE);
        assertEquals("李明", text(match.getWindow().getDecorView(), R.id.tv_opponent_name));
        match.findViewById(R.id.btn_start_pk).performClick();
        // After the start button is pressed and the clock moves on, the statistics panel shows the
        // opponent's activity and the PK progress bar.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View panel = live.findViewById(R.id.view_live_statistics);
        until(() -> panel.findViewById(R.id.tv_opponent_activity).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.view_pk_progress).getVisibility());

        Bundle season = new Bundle();
        season.putString(IDManager.ARG_SEASON_ID, "S2");
        // Dispatching the PK action with season S2 starts the PK detail screen, which loads the
        // season's name and its switch state.
        IDManager.INSTANCE.dispatch(live, IDManager.ACTION_PK, season);
        Activity detail = AppStart.follow(PKDetailActivity.class);
        until(() -> "秋季赛季".equals(text(detail, R.id.tv_season_name)));
        assertEquals("已开启PK", text(detail, R.id.btn_pk_switch));

        // The close command is sent only once the stream plays. The win screen then shows 20
        // points for this student after the praise of 2, and 0 for the opponent.
        until(() -> live.getMediaPlayer().isPlaying());
        room.teacher("close");
        until(() -> live.findViewById(R.id.cl_win) != null && live.findViewById(R.id.cl_win).isShown());
        assertEquals("20点", text(live, R.id.tv_win_myself_activity));
        assertEquals("0点", text(live, R.id.tv_win_opponent_activity));
    }

    @Test
    public void pkRefusedInALessonWhoseIdHoldsThisOnesStillMatchesHere() throws Exception {
        // Refuses PK for lesson 4170, whose id begins with this room's 417. Matching still starts
        // here, so the refusal is tied to the whole lesson id.
        PKUtil.INSTANCE.refuseTheLive(RuntimeEnvironment.getApplication(), room.lesson + "0");
        room.enter();
        room.teacher("live_praise", "ext", "{\"student_id\":\"10004\",\"reward_score\":2}");
        Dialog match = LiveRoom.dialog(R.id.btn_start_pk);
        until(() -> match.findViewById(R.id.btn_start_pk).getVisibility() == View.VISIBLE);
    }

    @Test
    public void checkInOpensInTheRoomAndCountsThePunched() throws Exception {
        LiveActivity live = room.enter();
        // Opens check-in with a duration of 120. The punch view shows its button, and tapping it
        // is answered with this student's rank.
        room.teacher("clock_in_open", "duration", "120");
        View punch = live.findViewById(R.id.punch_view);
        until(() -> punch.getVisibility() == View.VISIBLE && punch.findViewById(R.id.btn_punch).isShown());
        punch.findViewById(R.id.btn_punch).performClick();
        until(() -> punch.findViewById(R.id.tv_punch_rank) != null && punch.findViewById(R.id.tv_punch_rank).isShown());

        // Another user, uid 10001, punches in directly on the server. The clock_in_progress
        // command then makes the room refresh its count, which reaches 2 with this student's own
        // punch.
        room.call("PATCH", "v1/clock_in/" + room.lesson + "/user/10001");
        room.teacher("clock_in_progress");
        until(() -> "2".equals(text(punch.findViewById(R.id.suc_tv_complete_num), R.id.tv_value)));
        View panel = live.findViewById(R.id.view_live_statistics);
        assertEquals("打卡成功", text(panel, R.id.btn_punch));
    }

    /**
     * Waits until the face recognition fragment is attached in its container, then returns it.
     */
    private static FaceRecognitionFragment face(LiveActivity live) throws Exception {
        until(() -> live.getSupportFragmentManager().findFragmentById(R.id.fl_face_container) instanceof FaceRecognitionFragment);
        return (FaceRecognitionFragment) live.getSupportFragmentManager().findFragmentById(R.id.fl_face_container);
    }

    /** The device's cameras: 0 at the back, 1 at the front. */
    private static void cameras() {
        // Registered through ShadowCamera so that the app's camera lookups find ids 0 and 1,
        // matching the loop index.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * The face feature stays off until the student taps the not-open label and confirms in the
     * dialog with its checkbox ticked.
     */
    private static void allowFace(LiveActivity live) throws Exception {
        until(() -> live.findViewById(R.id.tv_face_not_open).getVisibility() == View.VISIBLE);
        live.findViewById(R.id.tv_face_not_open).performClick();
        Dialog allow = LiveRoom.dialog(R.id.cb_face_allow);
        ((CompoundButton) allow.findViewById(R.id.cb_face_allow)).setChecked(true);
        Pages.pause();
        allow.findViewById(R.id.btn_face_allow).performClick();
    }

    @Test
    public void focusLevelFromTheFaceServiceIsShownAndReported() throws Exception {
        // Installs a package for the face service, declares DetectService with the action the app
        // binds by, and hands back DetectService's own binder for that intent, so the fragment's
        // bind reaches a running DetectService.
        cameras();
        ComponentName detect = new ComponentName("com.sensetime.humanaction", DetectService.class.getName());
        PackageInfo app = new PackageInfo();
        app.packageName = detect.getPackageName();
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = detect.getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(detect);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(detect,
                new IntentFilter("sensetime.senseme.humanaction.detect.service"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("sensetime.senseme.humanaction.detect.service").setComponent(detect), detect,
                Robolectric.setupService(DetectService.class).onBind(null));
        LiveActivity live = room.enter();
        FaceRecognitionFragment face = face(live);
        allowFace(live);
        // The fake surface holder never creates a surface by itself, so each registered callback
        // is told of a 640 by 480 surface in order to start the preview.
        SurfaceView surface = face.requireView().findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 640, 480);
        }
        until(() -> live.findViewById(R.id.tv_face_focus).getVisibility() == View.VISIBLE);

        // An all-zero frame of 640 × 480 × 3 / 2 = 460800 bytes, the size of a 640 by 480 frame in
        // the camera's default NV21 preview format. After it, the fifth level indicator is
        // expected to carry the in-level drawable.
        face.onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(R.drawable.face_level_in, shadowOf(live.findViewById(R.id.view_face_level5).getBackground()).getCreatedFromResId());
        // After the fragment is removed, the server's focus_logs is expected to hold a focus of 5
        // as its first entry.
        live.getSupportFragmentManager().beginTransaction().remove(face).commitNow();
        until(() -> {
            synchronized (room.server.data()) {
                return room.server.data().has("focus_logs")
                        && "5".equals(room.server.data().getAsJsonArray("focus_logs").get(0).getAsJsonObject().get("focus").getAsString());
            }
        });
    }

    @Test
    public void withoutTheFaceAppTheNotInstalledPromptShows() throws Exception {
        // No face service is registered here, so allowing the feature leads to the not-installed
        // prompt.
        cameras();
        LiveActivity live = room.enter();
        face(live);
        allowFace(live);
        Dialog prompt = LiveRoom.dialog(R.id.tv_message);
        assertEquals(live.getString(R.string.face_not_installed), text(prompt.getWindow().getDecorView(), R.id.tv_message));
    }
}
