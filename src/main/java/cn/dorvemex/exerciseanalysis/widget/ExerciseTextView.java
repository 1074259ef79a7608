/*
 * Draws extra marks over a normal TextView after the text itself: a small dot under each character
 * of an EmphasisSpan, a line under each FillBlankSpan range, and a line under each character of an
 * EAUnderLineSpan. All three read spans from getEditableText, so they draw only when the text was
 * set as an editable buffer. They paint with the view's own text paint, so the marks take the text
 * colour. Positions come from the current Layout: getLineForOffset picks the line,
 * getPrimaryHorizontal gives a character's x and getLineBottom gives the y. The view also keeps a
 * list of Space marks that callers add and read back, and the drawing code does not use it.
 */
package cn.dorvemex.exerciseanalysis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.mark.Space;
import cn.dorvemex.exerciseanalysis.span.EAUnderLineSpan;
import cn.dorvemex.exerciseanalysis.span.EmphasisSpan;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;

import java.util.LinkedList;

public class ExerciseTextView extends TextView {

    /**
     * Filled through addSpace and handed out by getSpace; none of the draw methods read it.
     */
    private LinkedList<Space> spaceList;
    @Override
    protected void onDraw(Canvas canvas) {
        // Calling super first draws the text, so the marks land on top of it.
        super.onDraw(canvas);
        TextPaint paint = getPaint();

        // Span offsets index into this string when measureText works out character widths.
        String text = getText()!=null?getText().toString():null;

        Layout layout = getLayout();
        drawEmphasises(canvas,paint,text,layout);
        drawSpace2(canvas,paint,text,layout);
        drawUnderLine(canvas,paint,text,layout);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ExerciseTextView(Context context) {
        this(context,null);
    }

    public ExerciseTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ExerciseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        spaceList = new LinkedList<>();
    }
    public void addSpace(Space space) {
        spaceList.add(space);
    }

    /**
     * Each character of each span gets a dot of radius 2.5 pixels, centred on the character's
     * measured width. On the first line the dot's y is 0.9 times the line bottom (a bottom of 50
     * gives 45); on later lines it sits on the bottom itself.
     */
    private void drawEmphasises(Canvas canvas, TextPaint paint, String text, Layout layout) {
        Editable editable = getEditableText();
        if(editable==null||text==null){
            return;
        }
        int len = editable.length();
        EmphasisSpan style[] = editable.getSpans(0,len,EmphasisSpan.class);
        for (EmphasisSpan span: style){
            int spanstart = editable.getSpanStart(span);
            int spanend = editable.getSpanEnd(span);
            while (spanstart<spanend){

                int line = layout.getLineForOffset(spanstart);
                float ll = layout.getLineBottom(line);
                float startx = layout.getPrimaryHorizontal(spanstart);

                // The width comes from the paint for one character, not from the layout, so it
                // follows the paint's current size and style.
                float width = paint.measureText(text,spanstart,spanstart+1);
                if(line==0){
                    canvas.drawCircle(startx+(width*0.5f),ll*0.9f,2.5f,paint);
                }else {
                    canvas.drawCircle(startx+(width*0.5f),ll,2.5f,paint);
                }
                spanstart++;
            }


        }
    }

    /**
     * Not called from onDraw; drawSpace2 draws the blanks instead.
     */
    @Deprecated
    private void drawSpace(Canvas canvas, TextPaint paint, String text, Layout layout) {

        long d = System.currentTimeMillis();
        Editable editable = getEditableText();
        int len = editable.length();
        FillBlankSpan style[] = editable.getSpans(0,len,FillBlankSpan.class);
        for (FillBlankSpan span: style){
            int spanstart = editable.getSpanStart(span);
            int spanend = editable.getSpanEnd(span);
            while (spanstart<spanend){
                int offset = spanstart;
                int line = layout.getLineForOffset(offset);
                float ll = layout.getLineBottom(line);
                float sposX = layout.getPrimaryHorizontal(spanstart);

                float width = paint.measureText(text,spanstart,spanstart+1);
                canvas.drawLine(sposX,ll,sposX+width,ll,paint);
                spanstart++;
            }

        }
    }
    /**
     * Draws a single line when the blank stays on one line. Otherwise it draws one segment per
     * line the blank covers, all in one drawLines call.
     */
    private void drawSpace2(Canvas canvas, TextPaint paint, String text, Layout layout) {

        long d = System.currentTimeMillis();
        Editable editable = getEditableText();
        if(editable==null||text==null){
            return;
        }
        int len = editable.length();
        FillBlankSpan style[] = editable.getSpans(0,len,FillBlankSpan.class);
        for (FillBlankSpan span: style){
            int spanstart = editable.getSpanStart(span);
            int spanend = editable.getSpanEnd(span);

            int startlien = layout.getLineForOffset(spanstart);
            // spanend is exclusive, so this is the line holding the offset just after the blank.
            int endline = layout.getLineForOffset(spanend);

            if(startlien==endline){
                float ll = layout.getLineBottom(startlien);
                float sposX = layout.getPrimaryHorizontal(spanstart);

                // Measures the whole range at once, so the line is as long as the blank's text.
                float width = paint.measureText(text,spanstart,spanend);
                canvas.drawLine(sposX,ll,sposX+width,ll,paint);

            }else{
                // The first segment runs from the blank's start to the right edge of its first
                // line. The last runs from the left edge of its last line to the blank's end.
                float slineBottom = layout.getLineBottom(startlien);
                float sposX = layout.getPrimaryHorizontal(spanstart);
                float sposXR = layout.getLineRight(startlien);

                float elineBottom = layout.getLineBottom(endline);
                float eposX = layout.getLineLeft(endline);
                float eposXR = layout.getSecondaryHorizontal(spanend);

                // one underline segment (x0, y0, x1, y1) per line the blank spans
                int lineinterval =(endline-startlien+1)*4;
                float pos[] = new float[lineinterval];
                pos[0]=sposX;
                pos[1]=slineBottom;
                pos[2]=sposXR;
                pos[3]=slineBottom;

                pos[lineinterval-4]=eposX;
                pos[lineinterval-3]=elineBottom;
                pos[lineinterval-2]=eposXR;
                pos[lineinterval-1]=elineBottom;


                for (int l=startlien+1;l<=endline-1;l++){
                    float lsposX = layout.getLineLeft(l);
                    float lsposXR = layout.getLineRight(l);
                    float lslineBottom = layout.getLineBottom(l);
                    int offest =(l-startlien+1)*4;
                    pos[offest-4]=lsposX;
                    pos[offest-3]=lslineBottom;
                    pos[offest-2]=lsposXR;
                    pos[offest-1]=lslineBottom;
                }


                // drawLines reads four floats per segment: x0, y0, x1, y1.
                canvas.drawLines(pos,paint);

            }

        }
    }

    /**
     * Works like drawEmphasises, but draws a line along the bottom of each character instead of a
     * dot.
     */
    private void drawUnderLine(Canvas canvas, TextPaint paint, String text, Layout layout) {

        Editable editable = getEditableText();
        if(editable==null||text==null){
            return;
        }
        int len = editable.length();
        EAUnderLineSpan style[] = editable.getSpans(0,len,EAUnderLineSpan.class);
        for (EAUnderLineSpan span: style){
            int spanstart = editable.getSpanStart(span);
            int spanend = editable.getSpanEnd(span);
            while (spanstart<spanend){
                int offset = spanstart;
                int line = layout.getLineForOffset(offset);
                float ll = layout.getLineBottom(line);
                float sposX = layout.getPrimaryHorizontal(spanstart);

                float width = paint.measureText(text,spanstart,spanstart+1);
                canvas.drawLine(sposX,ll,sposX+width,ll,paint);
                spanstart++;
            }

        }
    }

    /**
     * Returns the list itself rather than a copy, so changes made by the caller show up here.
     */
    public LinkedList<Space> getSpace(){
        return spaceList;
    }
}
