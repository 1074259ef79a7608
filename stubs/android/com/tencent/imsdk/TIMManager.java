// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMManager): no IM cloud here; login/logout succeed locally, group messages come from the replacement server's chat relay (ImRelay).
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private boolean inited;
    private TIMUserConfig userConfig;
    private String loginUser = "";

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /**
     * Context and config are ignored and 0 is always returned.
     */
    public int init(Context context, TIMSdkConfig config) {
        inited = true;
        return 0;
    }

    public int unInit() {
        inited = false;
        loginUser = "";
        return 0;
    }

    public boolean isInited() { return inited; }

    public TIMUserConfig getUserConfig() { return userConfig; }

    public void setUserConfig(TIMUserConfig userConfig) { this.userConfig = userConfig; }

    /**
     * The userSig is never checked, so any identifier logs in; the real SDK sends it to the IM
     * server, which rejects invalid signatures.
     */
    public void login(String identifier, String userSig, TIMCallBack callback) {
        if (!inited) {
            post(() -> callback.onError(6013, "sdk not initialized"));
            return;
        }
        loginUser = identifier;
        post(callback::onSuccess);
    }

    public void logout(TIMCallBack callback) {
        loginUser = "";
        ImRelay.INSTANCE.leaveAll();
        post(callback::onSuccess);
    }

    /** Empty while nobody is logged in. */
    public String getLoginUser() { return loginUser; }

    public void addMessageListener(TIMMessageListener listener) { messageListeners.add(listener); }

    public void removeMessageListener(TIMMessageListener listener) { messageListeners.remove(listener); }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    void deliver(List<TIMMessage> msgs) {
        for (TIMMessageListener listener : messageListeners) listener.onNewMessages(msgs);
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }
}
