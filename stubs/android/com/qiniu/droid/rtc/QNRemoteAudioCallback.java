// Stand-in for Qiniu RTC 1.x (com.qiniu.droid.rtc.QNRemoteAudioCallback): a remote user's decoded audio.
package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

public interface QNRemoteAudioCallback {
    void onRemoteAudioAvailable(String userId, ByteBuffer audioData, int size, int bitsPerSample, int sampleRate, int numberOfChannels);
}
