// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMGroupSystemElem): a group system notice with custom user data.
package com.tencent.imsdk;

public class TIMGroupSystemElem extends TIMElem {
    private TIMGroupSystemElemType subtype = TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO;
    private String groupId = "";
    private byte[] userData = new byte[0];

    TIMGroupSystemElem(String groupId, byte[] userData) {
        this.groupId = groupId;
        this.userData = userData;
    }

    public TIMGroupSystemElemType getSubtype() { return subtype; }

    public String getGroupId() { return groupId; }

    public byte[] getUserData() { return userData; }
}
