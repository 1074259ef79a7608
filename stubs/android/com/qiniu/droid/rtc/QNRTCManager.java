// Stand-in for Qiniu RTC 1.x (com.qiniu.droid.rtc.QNRTCManager): a room with no media where the teacher (user "admin") is: joining connects at once, then the teacher joins and publishes; subscribing adds his stream; publishing succeeds.
package com.qiniu.droid.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * No media and no server are involved: state changes, the teacher's join and publish,
 * subscriptions and camera switches are all made up locally and posted to the main thread.
 */
public class QNRTCManager {

    static final String TEACHER = "admin";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private QNRoomEventListener listener;
    private QNRTCSetting setting;
    private QNLocalSurfaceView localWindow;
    private final List<QNRemoteSurfaceView> remoteWindows = new ArrayList<>();
    private boolean joined;
    private boolean publishing;
    private boolean frontCamera = true;

    public void setRoomEventListener(QNRoomEventListener listener) {
        this.listener = listener;
    }

    public void initialize(Context context, QNRTCSetting setting) {
        this.setting = setting;
        frontCamera = setting.getCameraID() == QNRTCSetting.CAMERA_FACING_ID.FRONT;
    }

    public void setLocalWindow(QNLocalSurfaceView window) {
        localWindow = window;
    }

    public void addRemoteWindow(QNRemoteSurfaceView window) {
        remoteWindows.add(window);
    }

    /**
     * The token is ignored. All join events fire in one posted batch, so the fake teacher joins
     * and publishes right after onJoinedRoom.
     */
    public void joinRoom(String roomToken) {
        post(() -> {
            listener.onStateChanged(QNRoomState.CONNECTING);
            joined = true;
            listener.onStateChanged(QNRoomState.CONNECTED);
            listener.onJoinedRoom();
            listener.onRemoteUserJoined(TEACHER);
            listener.onRemotePublished(TEACHER, true, true);
        });
    }

    public void publish() {
        post(() -> {
            if (!joined || publishing) return;
            publishing = true;
            listener.onLocalPublished();
        });
    }

    public void unpublish() {
        publishing = false;
    }

    /** Nobody publishes before the join. */
    public List<String> getPublishingUserList() {
        return new ArrayList<>();
    }

    public void subscribe(String userId) {
        post(() -> {
            if (!joined) return;
            listener.onRemoteStreamAdded(userId, true, true, false, false);
            listener.onSubscribed(userId);
        });
    }

    public void addRemoteAudioCallback(String userId, QNRemoteAudioCallback callback) {
    }

    /**
     * Only a flag flips and the callback always reports success. No camera is touched, so
     * onCameraSwitchError is never called.
     */
    public void switchCamera(QNCameraSwitchResultCallback callback) {
        frontCamera = !frontCamera;
        boolean front = frontCamera;
        handler.post(() -> callback.onCameraSwitchDone(front));
    }

    public void setMergeStreamLayout(String userId, int x, int y, int z, int width, int height) {
    }

    public void stopMergeStream() {
    }

    public void setStatisticsInfoEnabled(String userId, boolean enabled, int intervalMs) {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        joined = false;
        publishing = false;
        localWindow = null;
        remoteWindows.clear();
    }

    private void post(Runnable event) {
        handler.post(() -> {
            if (listener != null) event.run();
        });
    }
}
