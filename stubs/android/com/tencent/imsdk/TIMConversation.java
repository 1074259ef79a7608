// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMConversation): a conversation with one peer; group messages are sent through the replacement server's chat relay.
package com.tencent.imsdk;

import java.util.UUID;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() { return type; }

    public String getPeer() { return peer; }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        TIMManager manager = TIMManager.getInstance();
        if (manager.getLoginUser().isEmpty()) {
            msg.sent(UUID.randomUUID().toString(), "", this, TIMMessageStatus.SendFail);
            manager.post(() -> callback.onError(6014, "not logged in"));
            return;
        }
        if (type == TIMConversationType.Group) {
            ImRelay.INSTANCE.send(peer, msg, this, callback);
            return;
        }
        // Non-group messages are only marked successful here and reach no one; the real SDK
        // delivers them to the peer.
        msg.sent(UUID.randomUUID().toString(), manager.getLoginUser(), this, TIMMessageStatus.SendSucc);
        manager.post(() -> callback.onSuccess(msg));
    }
}
