/*
 * One text box on the drawing container, built from an inflated layout with a close button, a
 * resize handle and a text field. Dragging the field moves the box and dragging the handle resizes
 * it, both kept inside the parent size given by setParentSize. Each release reports a state-1 bean
 * through OnRecordListener, and the close button reports a state-2 bean through OnExitListener.
 * Text longer than MAX_WORD characters is cut back, with the cursor kept in range.
 */
package cn.dorvemex.exerciseanalysis.draw;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.exerciseanalysis.R;

public class DrawEditText extends RelativeLayout implements View.OnTouchListener {
    private OnExitListener onExitListener;
    private OnRecordListener onRecordListener;
    private Toast toast;
    private TextView closeBtn, changeSize;
    private EditText edit;
    private final static int MAX_WORD=1000;
    private final static int MIN_WIDTH=150;
    private final static int MIN_HEIGHT=150;
    /**
     * Parent limits from setParentSize; while both are zero, no drag or resize passes the bounds
     * checks.
     */
    private int pWidth, pHeight;
    public DrawEditText(Context context) {
        this(context, null);
    }

    public DrawEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context,R.layout.view_draw_edit,this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        closeBtn= (TextView) findViewById(R.id.exit);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onExitListener != null) {
                    //状态2为删除
                    EditViewBean bean=new EditViewBean(2, (Integer) getTag(),getLeft(),getTop(),getRight(),getBottom());
                    onExitListener.onExit(DrawEditText.this,bean);
                }
            }
        });
        changeSize= (TextView) findViewById(R.id.change_size);
        changeSize.setOnTouchListener(this);

        edit= (EditText) findViewById(R.id.edit);
        edit.setOnTouchListener(this);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = edit.getText();
                int len = editable.length();
                // Example: a paste that brings the text to 1005 characters with the cursor at the
                // end keeps the first 1000 and moves the cursor to 1000. setText runs this method
                // again, but the length is then exactly MAX_WORD, so nothing more is cut.
                if (len > MAX_WORD) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, MAX_WORD);
                    edit.setText(newStr);
                    editable = edit.getText();
                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                    if (toast==null) {
                        toast= Toast.makeText(getContext(),"输入字符太多了",Toast.LENGTH_SHORT);
                    }
                    toast.show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * isMoved becomes true once a gesture passes the 5-pixel threshold; lastX and lastY hold the
     * raw screen point last applied.
     */
    boolean isMoved;
    float lastX,lastY;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //判断是拖动还是长按
        float x = event.getRawX();
        float y = event.getRawY();
        int action=event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                lastX=event.getRawX();
                lastY=event.getRawY();
                isMoved=false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the threshold is crossed, every later move is applied, and each delta is
                // measured from the last applied point so the steps add up.
                if (isMoved||Math.abs(x-lastX)>=5||Math.abs(y-lastY)>=5) {
                    int dx = (int) (x - lastX);
                    int dy = (int) (y - lastY);
                    if (v.getId() == R.id.change_size) {
                        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                        // Resizing applies only while the new right and bottom stay inside the
                        // parent. Each side changes only if the result exceeds its minimum, so a
                        // width of 160 with dx -20 stays 160.
                        if (getBottom() + dy < pHeight && getRight() + dx < pWidth) {
                            if (layoutParams.width+dx>MIN_WIDTH) {
                                layoutParams.width += dx;
                            }
                            if (layoutParams.height+dy>MIN_HEIGHT) {
                                layoutParams.height += dy;
                            }
                            setLayoutParams(layoutParams);
                            requestLayout();
                        }
                    }

                    if (R.id.edit == v.getId()) {
                        // A move applies only if all four edges stay strictly inside the parent,
                        // and it sets the layout directly; BagDrawView's onLayout later keeps this
                        // left and top.
                        if (getLeft() + dx > 0 && getTop() + dy > 0 && getBottom() + dy < pHeight && getRight() + dx < pWidth) {
                            layout(getLeft() + dx, getTop() + dy, getRight() + dx, getBottom() + dy);
                        }
                    }
                    lastX=x;
                    lastY=y;
                    isMoved=true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //状态1为移动或改变大小
                onRecordListener.record(new EditViewBean(1,(Integer)getTag(),getLeft(),getTop(),getRight(),getBottom()));
                break;
        }
        //如果点击文本区域则寻找焦点
        if (R.id.edit == v.getId()&&!isMoved) {
            return false;
        }
        return true;
    }

    public void setParentSize(int pWidth,int pHeight){
        this.pWidth=pWidth;
        this.pHeight=pHeight;
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    public void setOnExitListener(OnExitListener onExitListener) {
        this.onExitListener = onExitListener;
    }

    public interface OnExitListener {
        void onExit(View view,EditViewBean bean);
    }

    public interface OnRecordListener{
        void record(EditViewBean bean);
    }
}
