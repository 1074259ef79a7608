package cn.dorvemex.exerciseanalysis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import cn.dorvemex.exerciseanalysis.bean.DrawPointBean;
import cn.dorvemex.exerciseanalysis.bean.RecordBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws the matching lines over the option grid. Each option end takes at most one line, so a
 * new line replaces any line that starts or ends at the same option.
 */
public class DrawLineView extends View {

    private List<RecordBean> recordList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawLineView(Context context) {
        this(context, null);
    }

    public DrawLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#1e88e5"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void addPoint(DrawPointBean start, DrawPointBean end) {
        Iterator<RecordBean> it = recordList.iterator();
        while (it.hasNext()) {
            RecordBean record = it.next();
            if (start.equals(record.getLeftBean()) || end.equals(record.getRightBean())) {
                it.remove();
            }
        }
        recordList.add(new RecordBean(start, end));
        invalidate();
    }

    public List<RecordBean> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<RecordBean> recordList) {
        this.recordList = recordList == null ? new ArrayList<RecordBean>() : new ArrayList<>(recordList);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RecordBean record : recordList) {
            PointF a = record.getLeftBean().getPoint();
            PointF b = record.getRightBean().getPoint();
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }
}
