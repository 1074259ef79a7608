// Stand-in for Qiniu RTC 1.x (com.qiniu.droid.rtc.QNStatisticsReport): a user's stream statistics.
package com.qiniu.droid.rtc;

public class QNStatisticsReport {
    public final String userId;

    public QNStatisticsReport(String userId) {
        this.userId = userId;
    }
}
