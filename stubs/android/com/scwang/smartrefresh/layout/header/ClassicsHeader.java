// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.header.ClassicsHeader): a text header showing the pull/refresh state.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A single TextView, unlike the library's ClassicsHeader, which is a RelativeLayout holding arrow,
 * progress and text views.
 */
public class ClassicsHeader extends TextView implements RefreshHeader {

    private boolean enableLastTime = true;
    private Date lastTime;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setText("下拉可以刷新");
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(int state, boolean success) {
        String title;
        switch (state) {
            case STATE_RELEASE_TO_REFRESH: title = "释放立即刷新"; break;
            case STATE_REFRESHING: title = "正在刷新..."; break;
            case STATE_FINISHED:
                title = success ? "刷新完成" : "刷新失败";
                if (success) lastTime = new Date();
                break;
            default: title = "下拉可以刷新";
        }
        if (enableLastTime && lastTime != null) {
            title += "\n上次更新 " + new SimpleDateFormat("M-d HH:mm", Locale.getDefault()).format(lastTime);
        }
        setText(title);
    }
}
