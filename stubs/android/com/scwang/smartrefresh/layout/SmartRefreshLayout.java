// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): pull down to refresh, pull up to load more, around one content view.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Header, content and footer move by a plain offset that is applied through requestLayout, with no
 * animation and no nested-scrolling support. The library animates the spinner and takes part in
 * nested scrolls.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int DRAG_NONE = 0, DRAG_DOWN = 1, DRAG_UP = 2;

    private View content;
    private RefreshHeader header;
    /**
     * The footer is a plain TextView whose text this class sets itself, not a RefreshFooter as in
     * the library.
     */
    private final TextView footer;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private OnRefreshListener onRefreshListener;
    private OnLoadmoreListener onLoadmoreListener;
    private final int touchSlop;
    private float downY;
    private int drag = DRAG_NONE;
    private int offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footer.setText("上拉加载更多");
        addView(footer);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (header == null) setRefreshHeader(new ClassicsHeader(getContext()));
    }

    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    public RefreshHeader getRefreshHeader() {
        return header;
    }

    public void setRefreshHeader(RefreshHeader refreshHeader) {
        if (header != null) removeView(header.getView());
        header = refreshHeader;
        addView(header.getView());
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        onLoadmoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        if (refreshing) {
            refreshing = false;
            if (header != null) header.onStateChanged(RefreshHeader.STATE_FINISHED, success);
            // The header snaps shut at once, whereas the library animates it closed after the
            // finished state.
            setOffset(0);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        if (loading) {
            loading = false;
            footer.setText("上拉加载更多");
            setOffset(0);
        }
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    private View content() {
        if (content == null || content.getParent() != this) {
            content = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != footer && (header == null || child != header.getView())) {
                    content = child;
                    break;
                }
            }
        }
        return content;
    }

    private int headerHeight() {
        return header == null ? 0 : header.getView().getMeasuredHeight();
    }

    private void setOffset(int value) {
        offset = value;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        View content = content();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (header != null) measureChild(header.getView(), widthMeasureSpec, unspecified);
        measureChild(footer, widthMeasureSpec, unspecified);
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /** The content fills the layout's own size, less its padding. */
    private void measureContent(View content, int width, int height) {
        width -= getPaddingLeft() + getPaddingRight();
        height -= getPaddingTop() + getPaddingBottom();
        if (content.getMeasuredWidth() != width || content.getMeasuredHeight() != height) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom() + offset;
        View content = content();
        if (content != null) {
            measureContent(content, r - l, b - t);
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (header != null) {
            View view = header.getView();
            view.layout(left, top - view.getMeasuredHeight(), right, top);
        }
        footer.layout(left, bottom, right, bottom + footer.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                drag = dragFor(ev.getY() - downY);
                break;
        }
        return drag != DRAG_NONE;
    }

    private int dragFor(float dy) {
        View content = content();
        if (refreshing || loading || content == null || Math.abs(dy) < touchSlop) return DRAG_NONE;
        if (dy > 0 && enableRefresh && !content.canScrollVertically(-1)) return DRAG_DOWN;
        if (dy < 0 && enableLoadmore && !content.canScrollVertically(1)) return DRAG_UP;
        return DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (drag == DRAG_NONE) drag = dragFor(dy);
                if (drag == DRAG_DOWN) {
                    // The pull distance is simply half the finger travel, with no upper limit. The
                    // library damps the drag and caps it at a maximum height.
                    setOffset(Math.max(0, (int) (dy / 2)));
                    if (header != null) header.onStateChanged(offset >= headerHeight()
                            ? RefreshHeader.STATE_RELEASE_TO_REFRESH : RefreshHeader.STATE_PULLING, true);
                } else if (drag == DRAG_UP) {
                    setOffset(Math.min(0, (int) (dy / 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drag == DRAG_DOWN && offset >= headerHeight()) startRefresh();
                else if (drag == DRAG_UP && -offset >= footer.getMeasuredHeight()) startLoadmore();
                else setOffset(0);
                drag = DRAG_NONE;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        refreshing = true;
        setOffset(headerHeight());
        if (header != null) header.onStateChanged(RefreshHeader.STATE_REFRESHING, true);
        if (onRefreshListener != null) onRefreshListener.onRefresh(this);
    }

    private void startLoadmore() {
        loading = true;
        footer.setText("正在加载...");
        setOffset(-footer.getMeasuredHeight());
        if (onLoadmoreListener != null) onLoadmoreListener.onLoadmore(this);
    }
}
