/*
 * Layers a drawing surface over a background image in one container and adds movable text boxes on
 * top, with a shared undo/redo history. Child 0 is the ImageView, child 1 the DrawView, and every
 * child from index 2 is a DrawEditText box. saveAction records the order of steps (stroke or box
 * edit), and editAction holds box details for edit steps only. Undo moves entries onto
 * deleteAction and editDeleteAction, and redo moves them back. Stroke steps are replayed by
 * DrawView itself, and box steps by adding, removing or re-laying out children at their recorded
 * index. Any new step clears both redo stacks.
 */
package cn.dorvemex.exerciseanalysis.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 画图容器框架
 */
public class BagDrawView extends RelativeLayout {
    //录制步骤：画图
    private final static int RECORD_PATH = 0;
    //录制步骤：编辑新增输入框
    private final static int RECORD_EDIT = 1;
    //最大保存步骤
    private final static int MAX_RECORD = 20;
    //最大编辑框数量
    private final static int MAX_EDIT = 20;

    /**
     * Ordered history of step kinds, oldest first, capped at MAX_RECORD entries; undoing a
     * RECORD_EDIT entry consumes the newest bean in editAction.
     */
    private ArrayList<Integer> saveAction = new ArrayList<>();
    /**
     * Redo stack of step kinds: push and pop both work on the head of the deque, so the most
     * recently undone step is redone first.
     */
    private LinkedBlockingDeque<Integer> deleteAction = new LinkedBlockingDeque<>();

    /**
     * Box states for edit steps, newest last: state 0 is an added box, 1 a move or resize, and 2 a
     * closed box, each with the box's child index and bounds.
     */
    private ArrayList<EditViewBean> editAction = new ArrayList<>();
    /**
     * Redo stack of box states, filled by undo and drained by redo in last-in, first-out order.
     */
    private LinkedBlockingDeque<EditViewBean> editDeleteAction = new LinkedBlockingDeque<>();

    private DrawView drawView;
    private InputMethodManager imm;
    private ImageView imageView;
    private Toast toast;
    /**
     * Set by getPathStr so that the next touch event is intercepted once; cleared when that
     * happens or when setSameScreen(true) is called.
     */
    private boolean proPerSameScreen;
    private OnUndoRedoChangerListener onUndoRedoChangerListener;

    public BagDrawView(Context context) {
        this(context, null);
    }

    public BagDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BagDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Keeps every pointer of a multi-touch gesture on the child that got the first one,
        // instead of splitting them across the drawing layer and the boxes.
        setMotionEventSplittingEnabled(false);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The rest of the class assumes the image is at child 0 and the drawing layer at child 1,
        // so both are added here before any box.
        addDraw();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Hands the measured container size to each box, which uses it as the limit when dragging
        // or resizing.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof DrawEditText) {
                //输入控件最大的宽度和高度
                ((DrawEditText) child).setParentSize(getMeasuredWidth(), getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //使画图控件的宽高跟容器的宽高一致
        getChildAt(1).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        //使图片控件居中
        if ((ImageView) getChildAt(0) != null) {
            // The image keeps the 20-pixel side margins set in addDraw but spans the full height,
            // and CENTER_INSIDE centres the picture within that area.
            LayoutParams params = (LayoutParams) getChildAt(0).getLayoutParams();
            getChildAt(0).layout(params.leftMargin, 0, getMeasuredWidth() - params.rightMargin, getMeasuredHeight());
        }
        //输入框重新布局
        for (int i = 2; i < getChildCount(); i++) {
            // Boxes keep the left and top they were last placed or dragged to, with the size from
            // their layout params. The tag is reset to the current child index, so beans created
            // later name the box by its present position.
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            child.layout(child.getLeft(), child.getTop(), params.width + child.getLeft(), child.getTop() + params.height);
            child.setTag(i);
        }
    }

    /**
     * 添加画图控件，画图控件默认为DrawView
     */
    private void addDraw() {

        imageView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        layoutParams.leftMargin = 20;
        layoutParams.rightMargin = 20;
        addView(imageView);

        drawView = new DrawView(getContext());
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        drawView.setLayoutParams(params2);
        addView(drawView);
        // Each record reported by DrawView becomes one RECORD_PATH step; the stroke data stays in
        // DrawView's own history, which drawView.undo and redo step through.
        drawView.setOnRecordListener(new DrawView.OnRecordListener() {
            @Override
            public void onRecord(int state) {
                addAction(RECORD_PATH);
            }
        });
    }

    /**
     * 添加撤销操作
     *
     * @param action 撤销的操作
     */
    private void addAction(int action) {
        // A new step makes the undone steps unreachable, so every redo stack, including
        // DrawView's, is emptied first.
        clearDeleteAction();
        if (onUndoRedoChangerListener != null) {
            // Undo is announced as available only on the change from an empty history. Redo is
            // announced as unavailable on each call, because its stacks were just cleared.
            if (saveAction.size() == 0) {
                onUndoRedoChangerListener.undoChanged(true);
            }
            onUndoRedoChangerListener.redoChanged(false);
        }
        saveAction.add(action);
        //只保存一定数量的操作
        if (saveAction.size() > MAX_RECORD) {
            int temp = saveAction.remove(0);
            if (temp == RECORD_EDIT) {
                if (editAction.size() > 0) {
                    editAction.remove(0);
                }
            }
        }
    }

    /**
     * 清除所有操作记录
     */
    public void clearUndoRedo() {
        // Clears only the history; the drawing and boxes on screen stay as they are, and both undo
        // and redo are reported as unavailable.
        saveAction.clear();
        deleteAction.clear();
        editAction.clear();
        editDeleteAction.clear();
        if (onUndoRedoChangerListener != null) {
            onUndoRedoChangerListener.redoChanged(false);
            onUndoRedoChangerListener.undoChanged(false);
        }

    }

    /**
     * 添加输入框
     *
     * @param bean 输入框信息
     */
    private void addEditText(EditViewBean bean) {
        final DrawEditText editText = new DrawEditText(getContext());
        // The layout size comes from the bean's bounds, and setLeft and setTop place the box until
        // the next onLayout, which then keeps that left and top.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(bean.getRight() - bean.getLeft(), bean.getBottom() - bean.getTop());
        editText.setLayoutParams(layoutParams);
        editText.setLeft(bean.getLeft());
        editText.setTop(bean.getTop());
        editText.setTag(getChildCount());
        // Inserting at the bean's index puts a restored box back at the child position that other
        // beans refer to.
        addView(editText, bean.getIndex());
        editText.setOnExitListener(new DrawEditText.OnExitListener() {
            @Override
            public void onExit(View view, EditViewBean bean) {
                // Closing a box is recorded as a state-2 step before the view is removed, so undo
                // can re-create it with the same index and bounds.
                editAction.add(bean);
                addAction(RECORD_EDIT);
                // Three children means this is the only box left, so the keyboard is hidden. With
                // more boxes, focus moves only if this box had it: to the last child, or to the
                // one before it when this box is last.
                if (getChildCount() == 3) {
                    //键盘隐藏
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else if (getChildCount() > 2) {
                    if (getFocusedChild() == view) {
                        if (getChildAt(getChildCount() - 1) == view) {
                            getChildAt(getChildCount() - 2).requestFocus();
                        } else {
                            getChildAt(getChildCount() - 1).requestFocus();
                        }
                    }
                }
                removeView(view);
            }
        });
        editText.setOnRecordListener(new DrawEditText.OnRecordListener() {
            @Override
            public void record(EditViewBean bean) {
                // Each release of a drag or resize reports a state-1 bean, which becomes one box
                // edit step.
                editAction.add(bean);
                addAction(RECORD_EDIT);
            }
        });
    }

    /**
     * 清除所有可重做操作
     */
    private void clearDeleteAction() {
        editDeleteAction.clear();
        deleteAction.clear();
        drawView.clearDelete();
    }

    /**
     * 添加编辑输入框
     */
    public void addEditText() {
        //控制输入框数量
        if (getChildCount() > MAX_EDIT) {
            // The count includes the image and drawing layers as well as the boxes.
            if (toast == null) {
                toast = Toast.makeText(getContext(), "添加失败，超过输入框数量限制", Toast.LENGTH_SHORT);
            }
            toast.show();
            return;
        }
        //确定顶部的位置和宽高，状态0为新增
        EditViewBean bean = new EditViewBean(0, getChildCount(), getMeasuredWidth() * 3 / 8, getMeasuredHeight() / 3, getMeasuredWidth() * 5 / 8, getMeasuredHeight() * 2 / 3);
        // Recorded before the view exists; addEditText then inserts the view at the index the bean
        // holds.
        editAction.add(bean);
        addAction(RECORD_EDIT);
        addEditText(bean);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true steers this one event to the container's own onTouchEvent instead of the
        // drawing layer or a box.
        if (proPerSameScreen) {
            proPerSameScreen = false;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 撤销上一步操作
     */
    public void undo() {
        if (saveAction != null && saveAction.size() > 0) {
            // The newest step moves onto the redo stack. Redo is announced when that stack was
            // empty before, and undo is reported unavailable once the history is empty.
            int temp = saveAction.remove(saveAction.size() - 1);
            if (onUndoRedoChangerListener != null) {
                if (deleteAction.size() == 0) {
                    onUndoRedoChangerListener.redoChanged(true);
                }
                if (saveAction.size() == 0) {
                    onUndoRedoChangerListener.undoChanged(false);
                }
            }
            deleteAction.push(temp);
            if (temp == RECORD_PATH) {
                drawView.undo();
            } else if (temp == RECORD_EDIT) {
                if (editAction.size() > 0) {
                    EditViewBean bean = editAction.remove(editAction.size() - 1);
                    editDeleteAction.push(bean);
                    switch (bean.getState()) {
                        //新增
                        case 0:
                            // An added box is undone by removing the child at its recorded index.
                            removeView(getChildAt(bean.getIndex()));
                            break;
                        //移动或改变大小
                        case 1:
                            // The restored bounds are those of the latest earlier bean of the same
                            // box in editAction. With none left, the box stays where it is.
                            EditViewBean oldBean = null;
                            for (int i = editAction.size() - 1; i >= 0; i--) {
                                if (editAction.get(i).getIndex() == bean.getIndex()) {
                                    oldBean = editAction.get(i);
                                    break;
                                }
                            }
                            if (oldBean != null) {
                                View childView = getChildAt(oldBean.getIndex());
                                LayoutParams params = (LayoutParams) childView.getLayoutParams();
                                params.width = oldBean.getRight() - oldBean.getLeft();
                                params.height = oldBean.getBottom() - oldBean.getTop();
                                childView.setLayoutParams(params);
                                childView.layout(oldBean.getLeft(), oldBean.getTop(), oldBean.getRight(), oldBean.getBottom());
                            }
                            break;
                        //删除
                        case 2:
                            // A closed box is undone by re-creating it, with fresh listeners, at
                            // its recorded index and bounds.
                            addEditText(bean);
                            break;
                    }
                }
            }
        }
    }

    /**
     * 重做上一步操作
     */
    public void redo() {
        if (deleteAction != null && deleteAction.size() > 0) {
            // The popped step goes back to the end of saveAction, and undo is announced only if
            // the history was empty before it.
            int temp = deleteAction.pop();
            if (onUndoRedoChangerListener != null) {
                if (deleteAction.size() == 0) {
                    onUndoRedoChangerListener.redoChanged(false);
                }
                if (saveAction.size() == 0) {
                    onUndoRedoChangerListener.undoChanged(true);
                }
            }
            saveAction.add(temp);
            if (temp == RECORD_PATH) {
                drawView.redo();
            } else if (temp == RECORD_EDIT) {
                if (editDeleteAction.size() > 0) {
                    EditViewBean bean = editDeleteAction.pop();
                    //将删除的添加到动作队列，方便恢复
                    editAction.add(bean);
                    //对恢复的第一步操作进行特殊逻辑处理
                    switch (bean.getState()) {
                        //新增
                        case 0:
                            // Redoing an added box re-creates it from the same bean.
                            addEditText(bean);
                            break;
                        //移动或改变大小
                        case 1:
                            // A move or resize is redone by applying the bean's own bounds to the
                            // child at its index, both in the layout params and in the current
                            // layout.
                            View childView = getChildAt(bean.getIndex());
                            LayoutParams params = (LayoutParams) childView.getLayoutParams();
                            params.width = bean.getRight() - bean.getLeft();
                            params.height = bean.getBottom() - bean.getTop();
                            childView.setLayoutParams(params);
                            childView.layout(bean.getLeft(), bean.getTop(), bean.getRight(), bean.getBottom());
                            break;
                        //删除
                        case 2:
                            // Redoing a close removes the child at the recorded index again.
                            removeView(getChildAt(bean.getIndex()));
                            break;
                    }
                }
            }
        }

    }

    /**
     * 设置画笔颜色
     *
     * @param color 画笔颜色
     */
    public void setPaintColor(int color) {
        drawView.setPathColor(color);
    }

    public int getPaintColor() {
        return drawView.getPathColor();
    }

    public void setPathWidth(int width) {
        drawView.setPathWidth(width);
    }

    public int getPathWidth() {
        return drawView.getPathWidth();
    }

    public void setEraserWidth(int width) {
        drawView.setEraserWidth(width);
    }

    public int getEraserWidth() {
        return drawView.getEraserWidth();
    }

    /**
     * 设置绘画状态，手画，文字输入，橡皮擦
     *
     * @param paintState 画板状态
     */
    public void setPaintState(DrawView.PaintState paintState) {
        drawView.setPaintState(paintState);
    }

    public DrawView.PaintState getPaintState() {
        return drawView.getPaintState();
    }

    /**
     * 切换到其他功能
     */
    public void notPaint() {
        drawView.setNotPaint();
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public Stack<String> getPathStr() {
        // Fetching the path strings arms the one-shot touch interception in onInterceptTouchEvent.
        proPerSameScreen = true;
        return drawView.getPathStr();
    }

    public boolean isSameScreen() {
        return drawView.isSameScreen();
    }

    public void setSameScreen(boolean sameScreen) {
        if (sameScreen) {
            proPerSameScreen = false;
        }
        drawView.setSameScreen(sameScreen);
    }

    public void setSendSameScreenListener(SendSameScreenListener sendSameScreenListener) {
        drawView.setSendSameScreenListener(sendSameScreenListener);
    }

    /**
     * 清空画板
     */
    public void reset() {
        // Removes every box (children from index 2) but keeps the image and drawing layers, then
        // clears the drawing and all history. The size checks below are then always true, so both
        // undo and redo are reported as unavailable.
        if (getChildCount() > 2) {
            removeViews(2, getChildCount() - 2);
        }
        drawView.reset();
        deleteAction.clear();
        saveAction.clear();
        editAction.clear();
        editDeleteAction.clear();
        if (onUndoRedoChangerListener != null) {
            if (deleteAction.size() == 0) {
                onUndoRedoChangerListener.redoChanged(false);
            }
            if (saveAction.size() == 0) {
                onUndoRedoChangerListener.undoChanged(false);
            }
        }
    }

    public void setOnUndoRedoChangerListener(OnUndoRedoChangerListener onUndoRedoChangerListener) {
        this.onUndoRedoChangerListener = onUndoRedoChangerListener;
    }

    /**
     * Receives whether undo or redo can currently be used; addAction, undo, redo, reset and
     * clearUndoRedo make these calls.
     */
    public interface OnUndoRedoChangerListener {
        void undoChanged(boolean can);

        void redoChanged(boolean can);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hides the soft keyboard when the container leaves its window, so it does not stay open
        // for a box that is no longer shown.
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
