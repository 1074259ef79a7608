/*
 * Checks each permission in turn with ContextCompat and keeps the ones the context does not hold.
 * An empty input or a fully granted list gives an empty array, which PermissionHelper treats as
 * nothing to ask for.
 */
package com.dralatro.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The permissions not yet granted, in the given order. */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) denied.add(permission);
        }
        return denied.toArray(new String[0]);
    }
}
