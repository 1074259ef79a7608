// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMGroupSystemElemType): kinds of group system notices.
package com.tencent.imsdk;

public enum TIMGroupSystemElemType { INVALID, TIM_GROUP_SYSTEM_CUSTOM_INFO }
