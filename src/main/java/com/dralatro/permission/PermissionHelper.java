/*
 * Finds which of the interface's permissions are still missing and reports success at once when
 * none are. Otherwise it asks only for the missing ones, under the interface's request code. The
 * answer comes back through requestPermissionsResult, which checks the code and reports success
 * only when every result is granted.
 */
package com.dralatro.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Asks for the permissions a {@link PermissionInterface} names and reports the outcome to it.
 * On a FragmentActivity the answer comes back through a headless fragment, so the activity does
 * not have to forward onRequestPermissionsResult; any other activity forwards it to
 * {@link #requestPermissionsResult}.
 */
public class PermissionHelper {

    private static final String FRAGMENT_TAG = "com.dralatro.permission.PermissionHelper";

    private final Activity activity;
    private final PermissionInterface permissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        this.activity = activity;
        this.permissionInterface = permissionInterface;
    }

    public void requestPermissions() {
        String[] denied = PermissionUtil.getDeniedPermissions(activity, permissionInterface.getPermissions());
        if (denied.length == 0) {
            permissionInterface.requestPermissionsSuccess();
            return;
        }
        int requestCode = permissionInterface.getPermissionsRequestCode();
        if (activity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            // Looking the fragment up by tag stops repeated requests from adding a second headless
            // fragment. commitNow attaches it synchronously, because requestPermissions on a
            // fragment needs it attached.
            ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new ResultFragment();
                manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
            }
            // A fragment restored by the fragment manager starts with a null helper, so the field
            // is set on every request. While it is null, results that reach the fragment are
            // dropped.
            fragment.helper = this;
            fragment.requestPermissions(denied, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied, requestCode);
        }
    }

    /** Returns false when the result belongs to another request. */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != permissionInterface.getPermissionsRequestCode()) return false;
        // An empty result array, which is what arrives when the request is cancelled, counts as
        // refused. Otherwise a single denied entry is enough to fail.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) permissionInterface.requestPermissionsSuccess();
        else permissionInterface.requestPermissionsFail();
        return true;
    }

    public static class ResultFragment extends Fragment {
        PermissionHelper helper;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (helper != null) helper.requestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
