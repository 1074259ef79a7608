/*
 * Keeps the MiPush user account in step with the current user id, remembering the last registered
 * id in shared preferences under FLAG_USER_ID. When the application reports hasSystemPush, nothing
 * is registered or unregistered.
 */
package com.dralatro.live.education.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.config.Personal
import com.xiaomi.mipush.sdk.MiPushClient

class UserChangeReceiver : BroadcastReceiver() {

    var FLAG_USER_ID = "flag_user_id"

    override fun onReceive(context: Context, intent: Intent) {
        // This refresh runs before the early return, so it happens even when MiPush is skipped.
        Personal.updateUserInfoChecked()
        val uid = Personal.uid
        val lastUserId = SPUtils.getSharedStringData(context, FLAG_USER_ID)
        if(context.applicationContext is EducationApplication
                && (context.applicationContext as EducationApplication).hasSystemPush) {
            return
        }
        // If the stored id is "a" and the current uid is "b", the code unsets "a", sets "b" and
        // stores "b"; when the ids are equal, nothing happens.
        if(lastUserId.isNotEmpty() && uid != lastUserId) {
            MiPushClient.unsetUserAccount(context, lastUserId, null)
            MiPushClient.setUserAccount(context, uid, null)
            SPUtils.setSharedStringData(context, FLAG_USER_ID, uid)
        } else if(lastUserId.isEmpty()) {
            MiPushClient.setUserAccount(context, uid, null)
            SPUtils.setSharedStringData(context, FLAG_USER_ID, uid)
        }
    }
}
