// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMSdkConfig): SDK options, kept as given.
package com.tencent.imsdk;

public class TIMSdkConfig {
    private final int sdkAppId;
    private int logLevel;
    private String logPath;
    private boolean logPrint = true;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public TIMSdkConfig setLogLevel(int logLevel) { this.logLevel = logLevel; return this; }

    public TIMSdkConfig setLogPath(String logPath) { this.logPath = logPath; return this; }

    public TIMSdkConfig enableLogPrint(boolean enable) { logPrint = enable; return this; }
}
