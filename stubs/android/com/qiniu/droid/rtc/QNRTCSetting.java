// Stand-in for Qiniu RTC 1.x (com.qiniu.droid.rtc.QNRTCSetting): the call settings, kept as given.
package com.qiniu.droid.rtc;

/**
 * Each setter only stores its value. The camera ID is the only value read back (by QNRTCManager),
 * so formats, codecs and bitrates have no effect.
 */
public class QNRTCSetting {
    public static final int DEFAULT_FPS = 20;

    public enum CAMERA_FACING_ID { BACK, FRONT }

    private boolean videoEnabled = true;
    private CAMERA_FACING_ID cameraId = CAMERA_FACING_ID.FRONT;
    private boolean hwCodecEnabled;
    private boolean screenCaptureEnabled;
    private QNVideoFormat videoPreviewFormat;
    private QNVideoFormat videoEncodeFormat;
    private int audioBitrate;
    private int videoBitrate;
    private int minBitrate;
    private int maxBitrate;

    public QNRTCSetting setVideoEnabled(boolean enabled) { videoEnabled = enabled; return this; }

    public QNRTCSetting setCameraID(CAMERA_FACING_ID id) { cameraId = id; return this; }

    public QNRTCSetting setHWCodecEnabled(boolean enabled) { hwCodecEnabled = enabled; return this; }

    public QNRTCSetting setScreenCaptureEnabled(boolean enabled) { screenCaptureEnabled = enabled; return this; }

    public QNRTCSetting setVideoPreviewFormat(QNVideoFormat format) { videoPreviewFormat = format; return this; }

    public QNRTCSetting setVideoEncodeFormat(QNVideoFormat format) { videoEncodeFormat = format; return this; }

    public QNRTCSetting setAudioBitrate(int bitrate) { audioBitrate = bitrate; return this; }

    public QNRTCSetting setVideoBitrate(int bitrate) { videoBitrate = bitrate; return this; }

    public QNRTCSetting setBitrateRange(int min, int max) { minBitrate = min; maxBitrate = max; return this; }

    public CAMERA_FACING_ID getCameraID() { return cameraId; }
}
