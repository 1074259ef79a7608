// Stand-in for Qiniu RTC 1.x (com.qiniu.droid.rtc.QNRoomEventListener): room events.
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.model.QNAudioDevice;

public interface QNRoomEventListener {
    void onJoinedRoom();

    void onRemoteUserJoined(String userId);

    void onRemoteUserLeaved(String userId);

    void onLocalPublished();

    void onRemotePublished(String userId, boolean hasAudio, boolean hasVideo);

    void onRemoteUnpublished(String userId);

    void onRemoteMute(String userId, boolean isAudioMuted, boolean isVideoMuted);

    /** Returns the surface to draw the user's video on, or null. */
    QNRemoteSurfaceView onRemoteStreamAdded(String userId, boolean isAudioEnabled, boolean isVideoEnabled,
                                            boolean isAudioMuted, boolean isVideoMuted);

    void onRemoteStreamRemoved(String userId);

    void onSubscribed(String userId);

    void onStateChanged(QNRoomState state);

    void onError(int errorCode, String description);

    void onStatisticsUpdated(QNStatisticsReport report);

    void onUserKickedOut(String userId);

    void onAudioRouteChanged(QNAudioDevice routing);

    void onCreateMergeJobSuccess(String mergeJobId);
}
