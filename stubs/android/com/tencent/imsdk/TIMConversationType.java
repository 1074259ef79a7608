// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMConversationType).
package com.tencent.imsdk;

public enum TIMConversationType { Invalid, C2C, Group, System }
