// Stand-in for Qiniu RTC 1.x (com.qiniu.droid.rtc.model.QNAudioDevice): where audio is played.
package com.qiniu.droid.rtc.model;

public enum QNAudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }
