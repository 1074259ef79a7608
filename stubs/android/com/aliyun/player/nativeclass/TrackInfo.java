// Stand-in for the Aliyun player SDK (com.aliyun.player.nativeclass.TrackInfo): a selectable stream (quality).
package com.aliyun.player.nativeclass;

public class TrackInfo {
    public final int index;

    public TrackInfo(int index) {
        this.index = index;
    }
}
