// Stand-in for Qiniu RTC 1.x (com.qiniu.droid.rtc.QNRemoteSurfaceView): the surface a remote video would be drawn on; the stand-in draws none.
package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class QNRemoteSurfaceView extends SurfaceView {
    public QNRemoteSurfaceView(Context context) {
        super(context);
    }

    public QNRemoteSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
