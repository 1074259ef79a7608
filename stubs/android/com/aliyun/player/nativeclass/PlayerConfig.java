// Stand-in for the Aliyun player SDK (com.aliyun.player.nativeclass.PlayerConfig): player options.
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mMaxDelayTime = 5000;
}
