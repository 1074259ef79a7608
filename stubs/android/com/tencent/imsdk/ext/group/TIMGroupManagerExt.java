// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.ext.group.TIMGroupManagerExt): the joined groups and their members (only the logged-in user).
package com.tencent.imsdk.ext.group;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt INSTANCE = new TIMGroupManagerExt();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TIMGroupManagerExt getInstance() {
        return INSTANCE;
    }

    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> callback) {
        List<TIMGroupBaseInfo> groups = new ArrayList<>();
        for (String id : TIMGroupManager.getInstance().joinedGroupIds()) groups.add(new TIMGroupBaseInfo(id));
        handler.post(() -> callback.onSuccess(groups));
    }

    /**
     * Lists at most the logged-in user, and only for a joined group, while the real SDK returns
     * the group's members from its server.
     */
    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> callback) {
        List<TIMGroupMemberInfo> members = new ArrayList<>();
        String user = TIMManager.getInstance().getLoginUser();
        if (!user.isEmpty() && TIMGroupManager.getInstance().joinedGroupIds().contains(groupId)) {
            members.add(new TIMGroupMemberInfo(user));
        }
        handler.post(() -> callback.onSuccess(members));
    }
}
