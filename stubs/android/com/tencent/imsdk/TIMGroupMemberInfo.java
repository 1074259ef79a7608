// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMGroupMemberInfo).
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
    private final String user;

    public TIMGroupMemberInfo(String user) {
        this.user = user;
    }

    public String getUser() { return user; }
}
