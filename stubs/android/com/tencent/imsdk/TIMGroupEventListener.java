// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMGroupEventListener).
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
