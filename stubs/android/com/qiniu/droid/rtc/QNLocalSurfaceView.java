// Stand-in for Qiniu RTC 1.x (com.qiniu.droid.rtc.QNLocalSurfaceView): the surface a local video would be drawn on; the stand-in draws none.
package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class QNLocalSurfaceView extends SurfaceView {
    public QNLocalSurfaceView(Context context) {
        super(context);
    }

    public QNLocalSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
