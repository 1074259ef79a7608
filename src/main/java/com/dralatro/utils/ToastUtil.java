/*
 * Shows short toasts through one cached Toast, so each new message replaces the text of the
 * previous one instead of stacking.
 */
package com.dralatro.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast mToast = null;

    public static void showToast(Context context, String text) {
        // A context is needed only to create the first Toast; after that the argument is ignored
        // and may be null.
        if (mToast == null && context == null) {
            return;
        }
        if (mToast == null && context != null) {
            // The application context is kept, so the cached Toast does not hold the caller's
            // context.
            mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }

        mToast.show();
    }

    public static void showToast(Context context, int resId) {
        if (mToast == null && context == null) {
            return;
        }
        if (mToast == null && context != null) {
            mToast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
