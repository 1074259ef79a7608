package com.dralatro.permission;

/**
 * Implemented by a screen that asks for runtime permissions through {@link PermissionHelper}.
 */
public interface PermissionInterface {

    /** The permissions to ask for. */
    String[] getPermissions();

    /** The request code of the permission request. */
    int getPermissionsRequestCode();

    /** Every permission is granted (at once when they already were). */
    void requestPermissionsSuccess();

    /** At least one permission was refused. */
    void requestPermissionsFail();
}
