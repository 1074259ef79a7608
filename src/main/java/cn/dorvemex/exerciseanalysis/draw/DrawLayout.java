/*
 * Lays out DrawView pages side by side, each one full width, and scrolls so that only the page at
 * drawIndex shows. It keeps a single undo/redo history across all pages. The record deque holds
 * page indices reported by a page's stroke listener and negative codes for page moves and page
 * additions, while delete holds undone entries for redo. When same-screen mode is on, each
 * intercepted touch point and each state change is sent to SendSameScreenListener as CommandBean
 * JSON. Undo/redo availability and page changes go out through two optional listeners.
 */
package cn.dorvemex.exerciseanalysis.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawLayout extends ViewGroup {

    /**
     * These record codes are negative so they cannot collide with the page indices (0 and up) that
     * a page's onRecord puts into the same deque.
     */
    private static final int RECORD_LAST_SCREEN = -1;
    private static final int RECORD_NEXT_SCREEN = -2;
    private static final int RECORD_ADD_SCREEN = -3;
    /**
     * Cap on record; once it is exceeded the oldest entry is dropped. The delete deque has no cap,
     * but each new record clears it.
     */
    private static final int MAX_RECORD = 20;

    /**
     * record holds undoable entries, newest last; delete holds undone entries for redo, newest
     * last.
     */
    private ArrayDeque<Integer> record = new ArrayDeque<>();
    private ArrayDeque<Integer> delete = new ArrayDeque<>();
    /**
     * Index of the page shown now. The scroll target is always drawIndex times the measured width.
     */
    private int drawIndex;
    private Scroller scroller;
    private int actionPainterId;

    private boolean isSameScreen;
    /**
     * Set by getPathStr. The next onInterceptTouchEvent call then returns true without recording
     * or sending anything, and clears the flag.
     */
    private boolean proPerSameScreen;

    /**
     * Pages removed by undoing an add. Redo pops them in LIFO order, which matches the
     * RECORD_ADD_SCREEN entries in delete.
     */
    private Stack<DrawView> deletedDrawView = new Stack<>();

    private int drawBg = Color.WHITE;

    private SendSameScreenListener sendSameScreenListener;
    private OnUndoRedoChangerListener onUndoRedoChangerListener;
    private OnCurrentDrawChangedListener onCurrentDrawChangedListener;

    public DrawLayout(Context context) {
        this(context, null);
    }

    public DrawLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    /**
     * Creates the first page without recording it, so undo can never remove the last remaining
     * page.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addDrawView(false);
    }

    /**
     * Other methods cast every child to DrawView, so this overload throws for any other view type.
     */
    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        if (child instanceof DrawView) {
            return;
        }
        throw new IllegalStateException("view is not DrawView");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Child i spans [i*W, (i+1)*W]. For example, with W = 1080, page 2 spans 2160 to 3240, and
     * scrollX 2160 shows exactly that page.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childLeft = i * getMeasuredWidth();
            int childRight = (i + 1) * getMeasuredWidth();
            child.layout(childLeft, 0, childRight, getMeasuredHeight());
        }
    }

    /**
     * Moves the scroll position along the running Scroller animation. postInvalidate asks for
     * another frame until computeScrollOffset returns false.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * The new page copies drawing settings from page 0 and takes the current child count as its
     * index, so it is appended last and becomes current. For example, with two pages, scrollX 0
     * and width 1080, drawIndex becomes 2 and the scroll delta is 2160.
     */
    public void addDrawView(boolean isRecord) {
        DrawView drawView = new DrawView(getContext());
        drawView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (getChildCount() > 0) {
            DrawView childAt = (DrawView) getChildAt(0);
            drawView.copyPram(childAt);
        }
        drawView.setIndex(getChildCount());
        drawView.setBackgroundColor(drawBg);
        drawIndex = getChildCount();
        if (isRecord) {
            // Recording happens before addView; addRecord's loop over children therefore does not
            // yet include the new page.
            addRecord(RECORD_ADD_SCREEN);
            sendState(5);
        }
        addView(drawView);
        if (onCurrentDrawChangedListener != null) {
            onCurrentDrawChangedListener.currentDrawChanged(drawIndex, getChildCount());
        }
        scroller.startScroll(getScrollX(), 0, drawIndex * getMeasuredWidth() - getScrollX(), 0);
        // Each stroke on this page is pushed into the shared history through addRecord.
        drawView.setOnRecordListener(new DrawView.OnRecordListener() {
            @Override
            public void onRecord(int index) {
                addRecord(index);
            }
        });
    }

    /**
     * Any new entry clears all redo state: the delete deque, stored removed pages, and each page's
     * own redo data through clearDelete. The size is trimmed after the add, so the 21st entry
     * evicts the oldest.
     */
    public void addRecord(int index) {
        record.addLast(index);
        int count = getChildCount();
        delete.clear();
        deletedDrawView.clear();
        for (int i = 0; i < count; i++) {
            DrawView childAt = (DrawView) getChildAt(i);
            childAt.clearDelete();
        }
        if (onUndoRedoChangerListener != null) {
            onUndoRedoChangerListener.redoChanged(false);
            onUndoRedoChangerListener.undoChanged(true);
        }
        if (record.size() > MAX_RECORD) {
            record.removeFirst();
        }
    }

    /**
     * Only sends in same-screen mode. The codes used in this class are 5 for an added page, 6 for
     * moving forward, 7 for moving back, 2 and 3 for page undo and redo, 4 for reset, and 1 for
     * touch points in recordPath.
     */
    private void sendState(int state) {
        if (isSameScreen) {
            CommandBean commandBean = new CommandBean();
            commandBean.setState(state);
            if (sendSameScreenListener != null) {
                sendSameScreenListener.send(commandBean.toJson());
            }
        }
    }

    /**
     * Does nothing on page 0: no scroll, no record, no listener call. invalidate drives
     * computeScroll to run the animation.
     */
    public void lastDraw(boolean isRecord) {
        if (drawIndex > 0) {
            drawIndex--;
            scroller.startScroll(getScrollX(), 0, drawIndex * getMeasuredWidth() - getScrollX(), 0);
            invalidate();
            if (isRecord) {
                addRecord(RECORD_LAST_SCREEN);
                sendState(7);
            }
            if (onCurrentDrawChangedListener != null) {
                onCurrentDrawChangedListener.currentDrawChanged(drawIndex, getChildCount());
            }
        }
    }

    /**
     * Does nothing on the last page, so moving forward never goes past the existing pages.
     */
    public void nextDraw(boolean isRecord) {
        if (drawIndex < getChildCount() - 1) {
            drawIndex++;
            scroller.startScroll(getScrollX(), 0, drawIndex * getMeasuredWidth() - getScrollX(), 0);
            invalidate();
            if (isRecord) {
                addRecord(RECORD_NEXT_SCREEN);
                sendState(6);
            }
            if (onCurrentDrawChangedListener != null) {
                onCurrentDrawChangedListener.currentDrawChanged(drawIndex, getChildCount());
            }
        }
    }

    /**
     * Applies to every page so tools stay the same across pages; pages added later inherit them
     * from page 0 via copyPram.
     */
    public void setPathColor(int color) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            DrawView child = (DrawView) getChildAt(i);
            child.setPathColor(color);
        }
    }

    public void setPathWidth(int width) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            DrawView child = (DrawView) getChildAt(i);
            child.setPathWidth(width);
        }
    }

    public void setEraserWidth(int width) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            DrawView child = (DrawView) getChildAt(i);
            child.setEraserWidth(width);
        }
    }

    public void setPaintState(DrawView.PaintState paintState) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            DrawView child = (DrawView) getChildAt(i);
            child.setPaintState(paintState);
        }
    }

    public void notPaint() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            DrawView child = (DrawView) getChildAt(i);
            child.setNotPaint();
        }
    }

    /**
     * Returns one JPEG (quality 60) per page, taken from its drawing cache, in child order. A page
     * that throws is left out, so the list can be shorter than the page count.
     */
    public ArrayList<byte[]> getBitmaps() {
        ArrayList<byte[]> byteArrayList = new ArrayList<>();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            DrawView drawView = (DrawView) getChildAt(i);
            ByteArrayOutputStream outputStream = null;
            if (drawView != null) {
                try {
                    drawView.setDrawingCacheEnabled(true);
                    Bitmap drawingCache = drawView.getDrawingCache();
                    outputStream = new ByteArrayOutputStream();
                    drawingCache.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
                    byteArrayList.add(outputStream.toByteArray());
                    drawView.destroyDrawingCache();
                    drawView.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return byteArrayList;
    }

    /**
     * Reverses the newest entry. A move back is undone by moving forward and the reverse. An added
     * page is undone by moving back and removing the last child, which is kept for redo. Any other
     * value is treated as the index of the page whose own undo runs.
     */
    public void undo() {
        if (record.size() > 0) {
            int index = record.removeLast();
            delete.addLast(index);
            if (index == RECORD_LAST_SCREEN) {
                nextDraw(false);
                sendState(6);
            } else if (index == RECORD_NEXT_SCREEN) {
                lastDraw(false);
                sendState(7);
            } else if (index == RECORD_ADD_SCREEN) {
                lastDraw(false);
                sendState(7);
                DrawView top = (DrawView) getChildAt(getChildCount() - 1);
                deletedDrawView.push(top);
                removeViewAt(getChildCount() - 1);
                if (onCurrentDrawChangedListener != null) {
                    onCurrentDrawChangedListener.currentDrawChanged(drawIndex, getChildCount());
                }
            } else {
                sendState(2);
                ((DrawView) getChildAt(index)).undo();
            }
            if (onUndoRedoChangerListener != null) {
                // The listener is told only on transitions: undo is off once record empties, and
                // redo is on when delete goes from empty to one entry.
                if (record.size() == 0) {
                    onUndoRedoChangerListener.undoChanged(false);
                }
                if (delete.size() == 1) {
                    onUndoRedoChangerListener.redoChanged(true);
                }
            }
        }
    }

    /**
     * Mirrors undo. For an added page, the stored view is appended again and nextDraw moves onto
     * it, since it is last.
     */
    public void redo() {
        if (delete.size() > 0) {
            int index = delete.removeLast();
            record.addLast(index);
            if (index == RECORD_NEXT_SCREEN) {
                nextDraw(false);
                sendState(6);
            } else if (index == RECORD_LAST_SCREEN) {
                lastDraw(false);
                sendState(7);
            } else if (index == RECORD_ADD_SCREEN) {
                DrawView drawView = deletedDrawView.pop();
                addView(drawView);
                nextDraw(false);
                sendState(6);
            } else {
                sendState(3);
                ((DrawView) getChildAt(index)).redo();
            }
            if (onUndoRedoChangerListener != null) {
                if (delete.size() == 0) {
                    onUndoRedoChangerListener.redoChanged(false);
                }
                if (record.size() == 1) {
                    onUndoRedoChangerListener.undoChanged(true);
                }
            }
        }

    }

    /**
     * Turning same-screen mode on also clears any pending one-shot intercept set by getPathStr.
     */
    public void setSameScreen(boolean sameScreen) {
        if (sameScreen) {
            proPerSameScreen = false;
        }
        isSameScreen = sameScreen;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            DrawView child = (DrawView) getChildAt(i);
            child.setSameScreen(sameScreen);
        }
    }

    /**
     * Clears only the layout-level history and stored removed pages, then reports both undo and
     * redo as off.
     */
    public void clearUndoRedo() {
        record.clear();
        delete.clear();
        deletedDrawView.clear();
        if (onUndoRedoChangerListener != null) {
            onUndoRedoChangerListener.undoChanged(false);
            onUndoRedoChangerListener.redoChanged(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The paint state is broadcast to every page, so page 0 stands for all of them. In
        // PAINT_NONE every event is intercepted, so no page draws.
        if (getChildCount() > 0 && ((DrawView) getChildAt(0)).getPaintState() == DrawView.PaintState.PAINT_NONE) {
            return true;
        }

        if (proPerSameScreen){
            proPerSameScreen = false;
            return true;
        }
        float x, y;
        final int action = MotionEventCompat.getActionMasked(ev);
        // Takes the id of pointer 0 on every event.
        actionPainterId = MotionEventCompat.getPointerId(ev, 0);
        x = getMotionEventX(ev, actionPainterId);
        y = getMotionEventY(ev, actionPainterId);
        switch (action) {
            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        // Sends the point before the default intercept result, which lets the current page still
        // get the event.
        recordPath(ev.getAction(), x, y, (DrawView) getChildAt(drawIndex));
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returns -1 when the pointer id is not in this event.
     */
    private float getMotionEventY(MotionEvent event, final int pointerId) {
        final int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
        if (pointerIndex < 0) return -1;
        return MotionEventCompat.getY(event, pointerIndex);
    }

    private float getMotionEventX(MotionEvent event, final int pointerId) {
        final int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
        if (pointerIndex < 0) return -1;
        return MotionEventCompat.getX(event, pointerIndex);
    }

    /**
     * Of the first two pointers, picks the one that is not lifting.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == actionPainterId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            actionPainterId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * Sends the page index, state 1, paint color, width, pen-state ordinal, the raw action and the
     * coordinates as one JSON command per event.
     */
    private void recordPath(int action, float x, float y, DrawView childAt) {
        if (isSameScreen) {
            CommandBean commandBean = new CommandBean();
            commandBean.setIndex(childAt.getIndex());
            commandBean.setState(1);
            commandBean.setPaintColor(childAt.getPaintColor());
            commandBean.setAction(action);
            commandBean.setPaintWidth(childAt.getPaintWidth());
            commandBean.setPenState(childAt.getPaintState().ordinal());
            commandBean.setX(x);
            commandBean.setY(y);
            if (sendSameScreenListener != null) {
                sendSameScreenListener.send(commandBean.toJson());
            }
        }
    }

    /**
     * Stored so pages added later get the same background in addDrawView.
     */
    public void setDrawBg(int drawBg) {
        this.drawBg = drawBg;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = getChildAt(i);
            childAt.setBackgroundColor(this.drawBg);
        }
    }


    /**
     * Only page 0 receives the image.
     */
    public void setBgBitmap(Bitmap bitmap){
        DrawView drawViewAt = (DrawView) getChildAt(0);
        drawViewAt.setImageBitmap(bitmap);
    }

    /**
     * Builds {viewWidth, viewHeight, current, canvas:[{index, path:[...]}]}. It returns "" if the
     * top-level fields fail. A page whose entry fails is skipped, so canvas indices can have gaps.
     */
    public String getPathStr() {
        // Arms the one-shot intercept of the next touch event.
        proPerSameScreen = true;
        int count = getChildCount();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("viewWidth", getWidth());
            jsonObject.put("viewHeight", getHeight());
            jsonObject.put("current", drawIndex);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        JSONArray canvas = new JSONArray();
        for (int i = 0; i < count; i++) {
            DrawView child = (DrawView) getChildAt(i);
            JSONObject pageObj = new JSONObject();
            try {
                pageObj.put("index", i);
                JSONArray pathUri = new JSONArray();
                Stack<String> pathStr = child.getPathStr();
                for (String path : pathStr) {
                    pathUri.put(path);
                }
                pageObj.put("path", pathUri);
                canvas.put(pageObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonObject.put("canvas", canvas);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * Drops the history, sends state 4, and removes every page except the first without keeping
     * them for redo. It then scrolls straight to 0 with no animation and resets page 0.
     */
    public void reset() {
        clearUndoRedo();
        sendState(4);
        int count = getChildCount();
        if (count > 1) {
            removeViews(1, count - 1);
        }
        scrollTo(0, 0);
        drawIndex = 0;
        if (getChildCount() > 0) {
            ((DrawView) getChildAt(0)).reset();
        }
        if (onCurrentDrawChangedListener != null) {
            onCurrentDrawChangedListener.currentDrawChanged(drawIndex, getChildCount());
        }
    }

    public void setSendSameScreenListener(SendSameScreenListener sendSameScreenListener) {
        this.sendSameScreenListener = sendSameScreenListener;
    }

    public void setOnUndoRedoChangerListener(OnUndoRedoChangerListener onUndoRedoChangerListener) {
        this.onUndoRedoChangerListener = onUndoRedoChangerListener;
    }

    public void setOnCurrentDrawChangedListener(OnCurrentDrawChangedListener onCurrentDrawChangedListener) {
        this.onCurrentDrawChangedListener = onCurrentDrawChangedListener;
    }

    /**
     * noEmpty is true when the matching stack has at least one entry.
     */
    public interface OnUndoRedoChangerListener {
        void undoChanged(boolean noEmpty);

        void redoChanged(boolean noEmpty);
    }

    /**
     * drawSize is the page count at the time of the call.
     */
    public interface OnCurrentDrawChangedListener {
        void currentDrawChanged(int drawIndex, int drawSize);
    }

}
