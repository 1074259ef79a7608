/*
 * A finger-drawing board view: touch events build a Path in the selected PaintState mode, the
 * unfinished stroke is drawn straight to the screen, and each finished stroke is drawn into an
 * offscreen bitmap (mBitmap through mCanvas) and copied into savePath. Undo clears the bitmap and
 * replays savePath after moving its last stroke to deletePath, while redo pops that stroke back
 * and draws it again. In parallel, each finished stroke is encoded as a text line on the
 * pathStr/deleteStr stacks, and when sharing is on, every touch event and every undo, redo or
 * reset is sent through SendSameScreenListener. The bitmap only exists after the first measure
 * with a nonzero size, so committing strokes, undo and redo rely on onMeasure having run first.
 */
package cn.dorvemex.exerciseanalysis.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 画板：
 * <br>
 * 撤销/重做，重置画板，更换画笔颜色，更换画笔大小,多指触控，背景图片
 *
 */
@SuppressWarnings("unused")
public class DrawView extends View {

    //画笔的绘制路径
    private Path mPath;
    //最终绘制图案存储的地方
    private Canvas mCanvas;
    //保存在自己画板上的底板
    private Bitmap mBitmap;
    /**
     * Background image built by setImageBitmap, drawn centred beneath the strokes in draw and
     * recycled in onDetachedFromWindow.
     */
    private Bitmap backBitmap;
    private Paint mBitmapPaint;// 画布的画笔
    private Paint bgPaint;// 背景画笔
    //画笔的颜色
    private int pathColor = Color.BLACK;
    //画笔的粗细
    private int paintWidth = 2;
    //画笔的笔画的粗细
    private int pathWidth = 2;
    //画笔橡皮擦的粗细
    private int eraserWidth = 2;
    /**
     * Caps only the undoNum counter; it does not limit how many strokes savePath holds.
     */
    private int maxUndo = 20;
    /**
     * Set false on ACTION_DOWN and true in actionUp; once true, draw stops painting the live path
     * because the stroke is already in the bitmap.
     */
    private boolean isUp;// 是否抬起

    //抗抖动阈值
    private static int MIN_SLOP;
    /**
     * Previous point of the current stroke, used as the quad control point and as the slop
     * reference; it only advances when actionMove runs with update set to true.
     */
    private float lastX;
    private float lastY;

    /**
     * Coordinates of the tracked pointer for the latest event, or -1 when that pointer id is not
     * in the event.
     */
    float currentX;
    float currentY;

    /**
     * Stroke start point; straight and dotted lines are rebuilt from it on every move.
     */
    private float firstX;
    private float firstY;

    /**
     * Value the view does not interpret: it is passed to OnRecordListener.onRecord and copied into
     * each shared touch message.
     */
    private int index;

    //记录撤销/重做的次数
    private int undoNum;

    RectF rectF;//绘制区域的矩形

    //默认普通笔画
    private PaintState paintState = PaintState.PAINT_PATH;

    //笔画轨迹的点集合
    private ArrayList<PointF> line = new ArrayList<>();

    /**
     * When true, recordPath and recordState build CommandBean messages and hand them to
     * sendSameScreenListener.
     */
    private boolean isSameScreen;//屏幕共享的标志位

    // 重做、撤销路径
    private ArrayList<DrawPath> savePath;
    /**
     * Undone strokes, pushed and popped at the head, so redo restores the most recently undone
     * stroke first.
     */
    private LinkedBlockingDeque<DrawPath> deletePath;

    private SendSameScreenListener sendSameScreenListener;//共享数据的监听

    private OnRecordListener onRecordListener;
    private OnUndoRedoChangerListener onUndoRedoChangerListener;

    //画当前图案的画笔
    private Paint mPaint;

    //多指触摸
    private boolean isAction;
    /**
     * Overwritten at the start of every touch event with the id of pointer index 0, so a change
     * made by onSecondaryPointerUp only holds for the rest of that event.
     */
    private int actionPainterId; //保存当前的画笔id

    //栈保存每次的绘制路径：paint,x,y
    private Stack<String> pathStr = new Stack<>();
    //删除的绘制路径
    private Stack<String> deleteStr = new Stack<>();

    /**
     * Ordinals are written into createLine's encoding and into CommandBean's pen state, so
     * reordering the constants changes the values that are sent and stored.
     */
    public enum PaintState {
        PAINT_PATH, //普通笔画
        PAINT_LINE, //直线
        PAINT_DOTTED_LINE,//虚线
        ERASER_LINE,//橡皮
        ERASER_PATH, //橡皮
        PAINT_NONE//不可画
    }

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the collections and background paint are set up here; the drawing bitmap waits for the
     * first nonzero measure.
     */
    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * MIN_SLOP is static, so every instance's init sets it for all DrawViews at once.
     */
    private void init() {
        //初始化undo,redo的集合
        savePath = new ArrayList<>();
        deletePath = new LinkedBlockingDeque<>();
        // With a slop of 0, any movement greater than zero on either axis counts as a move in
        // onTouchEvent.
        MIN_SLOP = 0;

        // 背景画笔
        bgPaint = new Paint();
        bgPaint.setColor(Color.WHITE);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true); //抗锯齿
    }

    //初始化画笔
    private void setPaint() {
        // Runs on each ACTION_DOWN and builds a fresh Paint, so values pushed into the old paint
        // by setPaintColor or setPaintWidth are dropped; pathColor, pathWidth and eraserWidth are
        // what persist between strokes.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setDither(true);//防抖动
        mPaint.setStyle(Paint.Style.STROKE);
        if (paintState == PaintState.ERASER_LINE || paintState == PaintState.ERASER_PATH) {
            paintWidth = eraserWidth;
        } else {
            paintWidth = pathWidth;
        }
        mPaint.setStrokeWidth(paintWidth);
        mPaint.setColor(pathColor);
        // Xfermode and path effect are cleared here; actionDown adds the mode-specific ones
        // afterwards.
        mPaint.setXfermode(null);//可以实现擦除的效果
        mPaint.setPathEffect(null); //设置线的样式
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The bitmap is created once, after the first measure with a nonzero size, at that measured size.
        // Bitmap.createBitmap throws if either size is 0.
        if ((mBitmap == null || mBitmapPaint == null || mCanvas == null)
                && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            // Replays strokes kept in savePath, for example after onDetachedFromWindow has
            // recycled and nulled the bitmap and the view is measured again.
            reSetCanvas();
            for (DrawPath dp : savePath) {
                mCanvas.drawPath(dp.path, dp.paint);
            }
            //应该绘制在画布上的区域
            rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * 清除整个画布
     */
    private void clearCanvas(Canvas canvas) {
        // CLEAR mode sets every pixel to fully transparent, wiping strokes and erased areas alike.
        Paint mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(mPaint);
        mPaint.setXfermode(null);
    }

    /**
     * 重设画布
     */
    private void reSetCanvas() {
        // The bitmap is created once at the current measured size; later calls only clear it, so
        // its size does not follow later size changes.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
            mBitmapPaint.setAntiAlias(true);
            mBitmapPaint.setDither(true);   // 设置抖动
            //设置抗锯齿效果
            mBitmapPaint.setFilterBitmap(true);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(Color.TRANSPARENT);//背景清空
        } else {
            clearCanvas(mCanvas);
        }
        // Resetting the live path stops draw from painting the last stroke again over the cleared
        // bitmap.
        if (mPath != null) {
            mPath.reset();
        }
        invalidate();//刷新视图
    }

    /**
     * Layers, bottom to top: the View background, the centred background image, the live stroke,
     * then the stroke bitmap, whose transparent areas let the layers below show through.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Centring uses integer division; for example, a 1080-wide view and a 600-wide image give
        // x = 540 - 300 = 240.
        if (backBitmap != null && mCanvas != null) {
            // 背景图片居中绘制
            canvas.drawBitmap(backBitmap, (getMeasuredWidth() / 2 - backBitmap.getWidth() / 2),
                    (getMeasuredHeight() / 2 - backBitmap.getHeight() / 2), mBitmapPaint);
        }

        if (mPath != null && mPaint != null) {
            if (!isAction) {  //true的时候，多指触摸中
                switch (paintState) {
                    case ERASER_PATH:
                    case PAINT_PATH:
                        // Once the finger is up, the stroke is already in mBitmap, so drawing the
                        // live path again is skipped.
                        if (!isUp) canvas.drawPath(mPath, mPaint);
                        break;
                    case PAINT_DOTTED_LINE:
                    case PAINT_LINE:
                        if (!isUp) canvas.drawPath(mPath, mPaint);
                        break;
                    case ERASER_LINE:
                        // The eraser line is applied to the bitmap on every frame rather than to
                        // the screen canvas, so its transparent DST_IN paint clears stroke pixels
                        // in mBitmap instead of the background underneath.
                        mCanvas.drawPath(mPath, mPaint);
                        break;
                }
            }
            // The bitmap can be null or recycled after onDetachedFromWindow; it is then rebuilt
            // and savePath is replayed before drawing.
            if (mBitmap == null || mBitmap.isRecycled()) {   //位图不可用时重建画布
                reSetCanvas();
                for (DrawPath dp : savePath) {
                    mCanvas.drawPath(dp.path, dp.paint);
                }
            }
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In PAINT_NONE, touches are consumed but nothing is drawn or recorded, and no message is
        // sent.
        if (paintState == PaintState.PAINT_NONE) {
            return true;
        }
        //获取action和手指id等基本数据
        int action = MotionEventCompat.getActionMasked(event);
        // The tracked pointer is always the one at index 0 of this event.
        actionPainterId = MotionEventCompat.getPointerId(event, 0);
        currentX = getMotionEventX(event, actionPainterId);
        currentY = getMotionEventY(event, actionPainterId);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isUp = false;
                lastX = firstX = currentX;
                lastY = firstY = currentY;
                if (paintState != PaintState.PAINT_NONE) {
                    setPaint();
                    actionDown();
                }
                //向数组中存入一条新的轨迹点
                line.clear();
                line.add(new PointF(currentX, currentY));
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(currentX - lastX);//这里控制不是每次都会画
                float dy = Math.abs(currentY - lastY);
                // Moves no larger than MIN_SLOP on both axes are not drawn, and lastX/lastY stay
                // put so small steps can add up.
                if (dx > MIN_SLOP || dy > MIN_SLOP) {
                    actionMove(currentX, currentY, true);
                }
                // Straight and dotted lines keep only their down and up points, so they encode as
                // "L x0 y0 x1 y1" inside the stroke line.
                switch (paintState) {
                    case ERASER_LINE:
                    case ERASER_PATH:
                    case PAINT_PATH:
                        line.add(new PointF(currentX, currentY));
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                line.add(new PointF(currentX, currentY));
                //绘制笔画数据
                actionMove(currentX, currentY, false);
                actionUp();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
        }
        // Every event, pointer events included, is reported after it is handled, carrying the
        // current paint colour, width and state.
        recordPath(action, currentX, currentY);
        return true;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Builds "C color W width mode x y ... N"; for example, black (-16777216), width 2,
     * PAINT_PATH, points (10,20) and (15.5,22) give "C -16777216 W 2 P 10.0 20.0 15.5 22.0 N".
     * ERASER_PATH and any other ordinal map to "e". Eraser strokes carry colour 0, because their
     * paint is transparent by the time actionUp calls this.
     */
    private String createLine(ArrayList<PointF> lines, int paintState, int color, int paintWidth) {
        StringBuilder str = new StringBuilder("");
        str.append("C").append(" ").append(color).append(" W ").append(paintWidth).append(" ");
        if (paintState == PaintState.PAINT_PATH.ordinal()) {
            str.append("P");
        } else if (paintState == PaintState.PAINT_LINE.ordinal()) {
            str.append("L");
        } else if (paintState == PaintState.PAINT_DOTTED_LINE.ordinal()) {
            str.append("D");
        } else if (paintState == PaintState.ERASER_LINE.ordinal()) {
            str.append("E");
        } else {
            str.append("e");
        }

        for (PointF pointF : lines) {
            str.append(" ").append(pointF.x).append(" ").append(pointF.y);
        }

        str.append(" ").append("N");
        return str.toString();
    }

    //解决多指触控
    private void onSecondaryPointerUp(MotionEvent event) {
        // For example, with pointer ids 0 and 1 at indexes 0 and 1, if id 0 lifts, tracking
        // switches to the id at index 1.
        int pointerIndex = MotionEventCompat.getActionIndex(event);
        final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
        // 判断抬起的手指是否是当前活动的，则重新设置
        if (pointerId == actionPainterId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0; //抬起的是第一根手指则改用第二根，否则用第一根
            actionPainterId = MotionEventCompat.getPointerId(event, newPointerIndex);
        }
    }

    /**
     * 获取y点
     */
    private float getMotionEventY(MotionEvent event, int activePointerId) {
        //通过手指ID获取索引值
        final int pointIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
        // -1 is returned when the pointer id is missing, and the caller then uses it as a
        // coordinate.
        if (pointIndex < 0) {
            return -1;
        }
        return MotionEventCompat.getY(event, pointIndex);
    }

    /**
     * 获取x点
     */
    private float getMotionEventX(MotionEvent event, int activePointerId) {
        //通过手指ID获取索引值
        final int pointIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
        if (pointIndex < 0) {
            return -1;
        }
        return MotionEventCompat.getX(event, pointIndex);
    }

    /**
     * MotionEvent.ACTION_DOWN操作
     */
    private void actionDown() {
        // A new Path is created for each stroke; the previous one was already copied into savePath
        // in actionUp.
        mPath = new Path();
        mPath.reset();
        mPath.moveTo(lastX, lastY);//把绘制起始位置记录下来
        switch (paintState) {
            case PAINT_LINE:
            case PAINT_PATH:
                break;
            case ERASER_LINE://橡皮：透明色配合DST_IN擦除
                // DST_IN with a transparent source multiplies the destination alpha by zero,
                // clearing the bitmap wherever the stroke passes.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                mPaint.setColor(Color.TRANSPARENT);
                break;
            case PAINT_DOTTED_LINE:
                // Dash lengths scale with the stroke width; at width 2 this gives 8 px drawn, 4 px
                // gap, repeated, starting at phase 1.
                DashPathEffect pathEffect = new DashPathEffect(new float[]{4 * paintWidth, 2 * paintWidth, 4 * paintWidth, 2 * paintWidth}, 1);
                mPaint.setPathEffect(pathEffect);
                break;
            // While dragging, only a thin green outline is drawn. actionUp swaps in the
            // transparent fill paint before the stroke is committed.
            case ERASER_PATH: //先用细的绿色线画出擦除区域的轮廓
                mPaint.setColor(Color.GREEN);
                mPaint.setStrokeWidth(1);
                break;
        }
    }

    /**
     * MotionEvent.ACTION_MOVE操作
     */
    private void actionMove(float x, float y, boolean update) {
        // Freehand strokes step straight to the new point when it jumps more than 50 px on either
        // axis, for example from (0,0) to (60,10). Otherwise they curve to the midpoint with the
        // last point as control, so (0,0) to (10,4) adds quadTo(0,0,5,2) and the curve joins the
        // next segment smoothly.
        switch (paintState) {
            case PAINT_PATH:
            case ERASER_PATH:
            case ERASER_LINE:
                float distance = 50;
                boolean isLeftRange = Math.abs(lastX - x) > distance;
                boolean isTopRange = Math.abs(lastY - y) > distance;
                if (isLeftRange || isTopRange) {
                    mPath.lineTo(x, y);
                } else {
                    //绘制曲线，不然不太光滑。
                    mPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                }
                //这里不能设置Moveto，不然就是断的
                break;
            // A straight or dotted line is rebuilt as one segment from the start point on every
            // move, so only the latest end point is kept.
            case PAINT_LINE://直线需要重新创建了
            case PAINT_DOTTED_LINE:
                mPath = new Path();
                mPath.moveTo(firstX, firstY);
                mPath.lineTo(x, y);
                break;
        }
        //update=false;的时候，不绘制
        if (update) {
            lastX = x;
            lastY = y;
            invalidate(); //调用onDraw进行绘制
        }
    }

    /**
     * MotionEvent.ACTION_UP操作
     */
    private void actionUp() {
        // Commits the stroke: draws it into mCanvas (so onMeasure must have created it), encodes
        // it onto pathStr, then stores copies of the path and paint in savePath so later changes
        // to mPath or mPaint cannot alter the saved stroke. Listeners are told undo is available
        // and redo is not.
        isUp = true;
        //一些最终的操作
        if (paintState == PaintState.ERASER_PATH) {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.TRANSPARENT);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));//DST_IN配合透明色擦除闭合区域
            // Closing the outline makes it a region, so the FILL paint clears its whole interior
            // rather than just the line.
            mPath.close();
        }
        mCanvas.drawPath(mPath, mPaint);
        // The encoded width is the paintWidth field, not the paint's stroke width; for ERASER_PATH
        // that is eraserWidth even though the outline was drawn at 1 px.
        pathStr.push(createLine(line, paintState.ordinal(), mPaint.getColor(), paintWidth));//当前画笔颜色，宽度保存
        line.clear();
        savePath.add(new DrawPath(new Path(mPath), new Paint(mPaint), paintState));
        if (undoNum < maxUndo) {
            undoNum++;
        }
        if (onUndoRedoChangerListener != null) {
            onUndoRedoChangerListener.undoChanged(true);
            onUndoRedoChangerListener.redoChanged(false);
        }
        if (onRecordListener != null) onRecordListener.onRecord(getIndex());
        //通知系统重新调用onDraw()方法来刷新视图
        invalidate();
    }


    /**
     * 撤销
     */
    public void undo() {
        // 核心原理：
        // DrawPath, 利用栈，存储数据
        // 清空画布后重新drawPath
        if (pathStr.size() > 0) deleteStr.push(pathStr.pop());
        // The undo message is sent before the local state changes and before knowing whether there
        // is a stroke to undo.
        recordState(2);
        //重置画布
        reSetCanvas();
        // draw skips the live path while isAction is true; it is only set for the span of this
        // replay.
        isAction = true;

        invalidate();
        // For example, with three strokes saved, the bitmap is cleared, the third moves to
        // deletePath, and strokes one and two are drawn again.
        if (savePath != null && savePath.size() > 0) {
            DrawPath drawPath = savePath.remove(savePath.size() - 1);
            deletePath.push(drawPath);
            for (DrawPath dp : savePath) {
                // 在保存bitmap的canvas上drawPath，倒带bitmap
                mCanvas.drawPath(dp.path, dp.paint);
            }
            invalidate();
        }
        isAction = false;
        // Undo availability is reported from undoNum, which never goes above maxUndo; after 25
        // strokes with a cap of 20, the 20th undo reports undoChanged(false) while five strokes
        // remain in savePath.
        undoNum--;
        if (onUndoRedoChangerListener != null) {
            onUndoRedoChangerListener.redoChanged(true);
            if (savePath != null && (undoNum <= 0 || savePath.size() == 0)) {
                undoNum = 0;
                onUndoRedoChangerListener.undoChanged(false);
            }
        }
    }

    /**
     * 重做
     */
    public void redo() {
        // The restored stroke is drawn onto the existing bitmap without a full replay, because it
        // was the topmost stroke when it was undone.
        if (deleteStr.size() > 0) pathStr.push(deleteStr.pop());
        recordState(3);
        isAction = true;
        if (deletePath != null && deletePath.size() > 0) {
            DrawPath drawPath = deletePath.pop();
            savePath.add(drawPath);
            mCanvas.drawPath(drawPath.path, drawPath.paint);
            invalidate();
        }
        isAction = false;
        // The counter is capped the same way as in actionUp.
        if (undoNum < maxUndo) {
            undoNum++;
        }
        if (onUndoRedoChangerListener != null) {
            onUndoRedoChangerListener.undoChanged(true);
            if (deletePath != null && deletePath.size() <= 0) {
                onUndoRedoChangerListener.redoChanged(false);
            }
        }
    }

    /**
     * Empties only the redo stroke store; deleteStr and the listeners are left as they are.
     */
    public void clearDelete() {
        if (deletePath != null) deletePath.clear();
    }

    /**
     * 重置画布
     */
    public void reset() {
        // Clears all stroke history, both text stacks and the bitmap, sends reset state 4, and
        // disables both undo and redo.
        undoNum = 0;
        savePath.clear();
        deletePath.clear();//其容量无限
        reSetCanvas();
        recordState(4);
        pathStr.clear();
        deleteStr.clear();
        if (onUndoRedoChangerListener != null) {
            onUndoRedoChangerListener.redoChanged(false);
            onUndoRedoChangerListener.undoChanged(false);
        }
    }

    /**
     * Holds the copies of path and paint made in actionUp, so replaying them redraws each stroke
     * as it was committed.
     */
    private static class DrawPath {
        Path path; //路径
        Paint paint; //画笔
        PaintState state;

        public DrawPath(Path path, Paint paint, PaintState state) {
            this.path = path;
            this.paint = paint;
            this.state = state;
        }
    }

    /********************************屏幕共享相关****************start*****************/

    /**
     * 发送当前笔画的触摸数据
     */
    private void recordPath(int action, float currentX, float currentY) {
        // mPaint is set here, because ACTION_DOWN runs setPaint before any event reaches this
        // call. State 1 marks touch data, as opposed to the board states 2, 3 and 4.
        if (isSameScreen) {
            //记录当前通道当前页的绘制
            CommandBean commandBean = new CommandBean();
            commandBean.setIndex(getIndex());
            commandBean.setState(1);
            commandBean.setPaintColor(mPaint.getColor());
            commandBean.setAction(action);
            commandBean.setPaintWidth(paintWidth);
            commandBean.setPenState(paintState.ordinal());
            commandBean.setX(currentX);
            commandBean.setY(currentY);
            if (sendSameScreenListener != null) {
                sendSameScreenListener.send(commandBean.toJson());
            }
        }
    }


    /**
     * 发送画板状态：2撤销、3重做、4清屏
     */
    private void recordState(int state) {
        // Board-state messages only carry the state value, with no index or coordinates.
        if (isSameScreen) {
            CommandBean commandBean = new CommandBean();
            commandBean.setState(state);
            if (sendSameScreenListener != null) {
                sendSameScreenListener.send(commandBean.toJson());
            }
        }
    }

    public void setSendSameScreenListener(SendSameScreenListener sendSameScreenListener) {
        this.sendSameScreenListener = sendSameScreenListener;
    }


    /********************************屏幕共享相关****************end*******************/


    /********************************提供给外界的函数**************start*****************/

    public int getPathColor() {
        return pathColor;
    }

    public void setPathColor(int pathColor) {
        this.pathColor = pathColor;
    }

    /**
     * Returns 0 until the first stroke creates mPaint.
     */
    public int getPaintColor() {
        if (mPaint == null) {
            return 0;
        } else {
            return mPaint.getColor();
        }
    }

    /**
     * Affects only the current paint, which the next ACTION_DOWN replaces; setPathColor is what
     * changes later strokes.
     */
    public void setPaintColor(int color) {
        if (mPaint != null) mPaint.setColor(color);
    }

    public int getPaintWidth() {
        if (mPaint == null) {
            return 0;
        } else {
            return (int) mPaint.getStrokeWidth();
        }
    }

    /**
     * Like setPaintColor, this lasts only until the next ACTION_DOWN rebuilds the paint from
     * pathWidth or eraserWidth.
     */
    public void setPaintWidth(int paintWidth) {
        if (mPaint != null) mPaint.setStrokeWidth(paintWidth);
    }

    public int getPathWidth() {
        return pathWidth;
    }

    public void setPathWidth(int pathWidth) {
        this.pathWidth = pathWidth;
    }

    public int getEraserWidth() {
        return eraserWidth;
    }

    public void setEraserWidth(int eraserWidth) {
        this.eraserWidth = eraserWidth;
    }

    public PaintState getPaintState() {
        return paintState;
    }

    /**
     * The paint for the new state is built on the next ACTION_DOWN, but actionMove and draw switch
     * on the state at once.
     */
    public void setPaintState(PaintState paintState) {
        this.paintState = paintState;
    }

    public void setNotPaint() {
        this.paintState = PaintState.PAINT_NONE;
    }

    /**
     * The paint colour and width only reach this view's current paint if it exists; the path
     * colour and the widths copied afterwards are what later strokes use.
     */
    public void copyPram(DrawView drawView) {
        setPaintState(drawView.getPaintState());
        setPaintColor(drawView.getPaintColor());
        setPaintWidth(drawView.getPaintWidth());
        // 画笔颜色和粗细
        setPathColor(drawView.getPathColor());
        setPathWidth(drawView.getPathWidth());
        setEraserWidth(drawView.getEraserWidth());
    }

    /**
     * A stroke still in progress is committed first through actionUp, which also clears line, so a
     * second call does not commit it again. The live stack is returned, not a copy.
     */
    public Stack<String> getPathStr() {
        if (line != null && line.size() > 0) {
            actionUp();
        }
        return pathStr;
    }

    public boolean isSameScreen() {
        return isSameScreen;
    }

    public void setSameScreen(boolean sameScreen) {
        isSameScreen = sameScreen;
    }

    /**
     * Holds only the strokes, without the white or image background; it is null before the first
     * nonzero measure and after detaching.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Fits the image inside the view less a 20 px margin on each side, scaling down only. For
     * example, a 1080x1920 view and a 2000x1000 image give viewWidth 1040 and scale min(0.52,
     * 1.92) = 0.52, so the image becomes 1040x520 with y = round((1920 - 520) / 2) = 700. Before
     * the first measure, viewWidth is negative, so the scale stays 1.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        final int mVSDWidth = 20;//写固定值了
        Matrix mMatrix = new Matrix();
        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();
        float viewWidth = getMeasuredWidth() - mVSDWidth * 2;//view的实际宽度
        float viewHeight = getMeasuredHeight();//view的实际高度
        float scale = 1.0f;
        if (viewWidth > 0 && viewHeight > 0 && (imageWidth > viewWidth || imageHeight > viewHeight)) {
            scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        }
        float x = Math.round((viewWidth - imageWidth * scale) * 0.5F);
        float y = Math.round((viewHeight - imageHeight * scale) * 0.5F);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(x, y);
        backBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);
        invalidate();
    }

    /********************************提供给外界的函数**************end*****************/

    public interface OnRecordListener {
        /**
         * Called from actionUp with getIndex() after each stroke is committed.
         */
        void onRecord(int index);
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    /**
     * undoChanged and redoChanged report whether undo and redo are currently possible.
     */
    public interface OnUndoRedoChangerListener {
        void undoChanged(boolean canBack);

        void redoChanged(boolean canForward);
    }

    public void setOnUndoRedoChangerListener(OnUndoRedoChangerListener undoRedoChangerListener) {
        this.onUndoRedoChangerListener = undoRedoChangerListener;
    }

    /**
     * 避免内存泄漏
     */
    @Override
    protected void onDetachedFromWindow() {
        // After this, draw and onMeasure rebuild mBitmap and replay savePath if the view is drawn
        // again, but the background image is gone until setImageBitmap is called again.
        super.onDetachedFromWindow();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (backBitmap != null) {
            backBitmap.recycle();
            backBitmap = null;
        }
    }
}
