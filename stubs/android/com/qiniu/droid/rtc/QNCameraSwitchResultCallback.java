// Stand-in for Qiniu RTC 1.x (com.qiniu.droid.rtc.QNCameraSwitchResultCallback).
package com.qiniu.droid.rtc;

public interface QNCameraSwitchResultCallback {
    void onCameraSwitchDone(boolean isFrontCamera);

    void onCameraSwitchError(String errorMessage);
}
