// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMGroupTipsElem): a group tips notice (type only).
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {
}
