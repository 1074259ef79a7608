// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.ext.group.TIMGroupBaseInfo).
package com.tencent.imsdk.ext.group;

public class TIMGroupBaseInfo {
    private final String groupId;

    public TIMGroupBaseInfo(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() { return groupId; }
}
