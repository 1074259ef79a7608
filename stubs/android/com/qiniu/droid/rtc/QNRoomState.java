// Stand-in for Qiniu RTC 1.x (com.qiniu.droid.rtc.QNRoomState): the connection states the app handles.
package com.qiniu.droid.rtc;

public enum QNRoomState { CONNECTING, RECONNECTING, CONNECTED }
