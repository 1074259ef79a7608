// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMMessageStatus).
package com.tencent.imsdk;

public enum TIMMessageStatus { Sending, SendSucc, SendFail, HasDeleted, LocalImported, HasRevoked, Invalid }
