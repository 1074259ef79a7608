// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMGroupManager): joining and quitting groups, kept locally; a joined group's messages are polled from the chat relay.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private final Set<String> joinedGroups = new CopyOnWriteArraySet<>();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        joinedGroups.add(groupId);
        ImRelay.INSTANCE.join(groupId, callback::onSuccess);
    }

    public void quitGroup(String groupId, TIMCallBack callback) {
        if (!joinedGroups.remove(groupId)) {
            TIMManager.getInstance().post(() -> callback.onError(10007, "not a member of the group"));
            return;
        }
        ImRelay.INSTANCE.leave(groupId);
        TIMManager.getInstance().post(callback::onSuccess);
    }

    /** Stand-in only: the groups joined so far, for TIMGroupManagerExt. */
    public List<String> joinedGroupIds() {
        return new ArrayList<>(joinedGroups);
    }
}
