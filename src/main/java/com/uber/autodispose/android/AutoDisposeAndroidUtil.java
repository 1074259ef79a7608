package com.uber.autodispose.android;

import android.os.Build;
import android.os.Looper;
import android.view.View;

import androidx.annotation.RestrictTo;

/** Internal utility for AutoDisposePlugins Android functionality */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class AutoDisposeAndroidUtil {

  /**
   * Threads without a looper get null here, so they count as not main.
   */
  static boolean isMainThread() {
    try {
      return Looper.myLooper() == Looper.getMainLooper();
    } catch (Exception e) {
      // A failing looper lookup is treated as the main thread.
      return true;
    }
  }

  static boolean isAttached(View view) {
    // isAttachedToWindow exists only from API 19. Below that, a window token is the only
    // attachment check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return view.isAttachedToWindow() || view.getWindowToken() != null;
    } else {
      return view.getWindowToken() != null;
    }
  }
}
