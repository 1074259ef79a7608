// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMMessage): a message of elements, its sender and send state.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private String msgId = "";
    private String sender = "";
    private boolean self;
    private long timestamp = System.currentTimeMillis() / 1000;
    private TIMMessageStatus status = TIMMessageStatus.Sending;
    private TIMConversation conversation;

    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public int getElementCount() { return elements.size(); }

    public TIMElem getElement(int i) { return elements.get(i); }

    public String getMsgId() { return msgId; }

    public String getSender() { return sender; }

    public boolean isSelf() { return self; }

    /** Seconds since the epoch. */
    public long timestamp() { return timestamp; }

    public TIMMessageStatus status() { return status; }

    public TIMConversation getConversation() { return conversation; }

    void id(String msgId) {
        this.msgId = msgId;
    }

    void received(String msgId, String sender, boolean self, long timestamp, TIMConversation conversation) {
        this.msgId = msgId;
        this.sender = sender;
        this.self = self;
        this.timestamp = timestamp;
        this.conversation = conversation;
        status = TIMMessageStatus.SendSucc;
    }

    void sent(String msgId, String sender, TIMConversation conversation, TIMMessageStatus status) {
        this.msgId = msgId.isEmpty() ? java.util.UUID.randomUUID().toString() : msgId;
        this.sender = sender;
        this.self = true;
        this.conversation = conversation;
        this.status = status;
        timestamp = System.currentTimeMillis() / 1000;
    }
}
