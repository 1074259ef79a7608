/*
 * Turns the custom blk, e, tex and u tags that ParserHtml reports into marks and spans on the
 * output text as it grows. Each opening tag leaves a zero-length marker at the current end. The
 * matching closing tag finds the most recent marker of that type and turns the text appended since
 * then into the final span. A blank becomes either a numbered FillBlankSpan or a Space handed to
 * the ExerciseTextView. The counter keeps numbering across every blank seen by one handler
 * instance.
 */
package cn.dorvemex.exerciseanalysis.parser;

import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;

import cn.dorvemex.exerciseanalysis.mark.EAUnderLine;
import cn.dorvemex.exerciseanalysis.mark.Emphasis;
import cn.dorvemex.exerciseanalysis.mark.MathLatex;
import cn.dorvemex.exerciseanalysis.mark.Space;
import cn.dorvemex.exerciseanalysis.span.EAUnderLineSpan;
import cn.dorvemex.exerciseanalysis.span.EmphasisSpan;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

class EBagTagHandler implements ParserHtml.ParserTagHandler {

    /**
     * May be null. Blanks that are not fill blanks are then registered nowhere.
     */
    private ExerciseTextView textView;
    /**
     * Next index for a FillBlankSpan. After a parse it equals the number of fill-blank spans
     * created, because it starts at 0 in the constructor.
     */
    public int mFillBlankCount;
    public List<Integer> mFillBlanks = new ArrayList<>();

    private FillBlankSpan.OnSpanClickListener mOnSpanClickListener;
    /**
     * When true, every blank gets an underline whatever its mstyle, and so is also capped at three
     * characters.
     */
    public boolean isFillBlank;

    public EBagTagHandler(ExerciseTextView tv) {
        textView = tv;
        mFillBlankCount = 0;
    }

    public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener) {
        mOnSpanClickListener = listener;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
        // Tag names are compared ignoring case, and any other tag is ignored here.
        if (tag.equalsIgnoreCase("blk")) {
            handleBLK(opening, output, attributes);
        } else if (tag.equalsIgnoreCase("e")) {
            handleE(opening, output, attributes);
        } else if (tag.equalsIgnoreCase("tex")) {
            handleTex(opening, output, attributes);
        } else if (tag.equalsIgnoreCase("u")) {
            handleU(opening, output, attributes);
        }
    }


    private void handleBLK(boolean opening, Editable output, Attributes attributes) {
        if (opening) {
            String mlen = attributes.getValue("", "mlen");
            String mstyle = attributes.getValue("", "mstyle");
            String mark = attributes.getValue("", "mark");
            // A missing mlen gives zero padding characters. A non-numeric value makes parseInt
            // throw NumberFormatException.
            int spaceCount = mlen == null ? 0 : Integer.parseInt(mlen);
            boolean hasLine = mstyle == null ? false : "underline".equals(mstyle);
            if (!hasLine && isFillBlank) {
                hasLine = true;
            }
            // Example: mlen="8" with mstyle="underline" appends 3 wide spaces, while mlen="8" with
            // no underline appends 8.
            if (hasLine && spaceCount > 3) {
                spaceCount = 3;
            }
            int where = output.length();
            for (int i = 0; i < spaceCount; i++) {
                output.append("　");
            }
            // The span covers exactly the padding just appended, and is zero length when mlen is
            // 0.
            output.setSpan(new Space(where, where + spaceCount, hasLine), where, output.length(), Spannable.SPAN_MARK_MARK);
        } else {
            // getLast scans the whole text, so with several blanks this acts on the last Space
            // that getSpans returns.
            Space space = getLast(output, Space.class);
            if (space != null) {
                if (space.isFillBlank) {
                    // Post-increment, so the first blank gets index 0, the second 1, and so on.
                    int i = mFillBlankCount++;
                    FillBlankSpan span = new FillBlankSpan(i);
                    span.setOnSpanClickListener(mOnSpanClickListener);
                    // Replaces the Space mark with the FillBlankSpan over everything since its
                    // start. A blank with no padding and no inner text gets no span.
                    setSpanFromMark(output, space, span);
                } else {
                    if (textView != null) {
                        // In this branch the Space span is left in the text and also passed to the
                        // view.
                        textView.addSpace(space);
                    }
                }

            }
        }
    }


    private void handleE(boolean opening, Editable output, Attributes attributes) {
        if (opening) {
            start(output, new Emphasis());
        } else {
            Emphasis emphasis = getLast(output, Emphasis.class);
            if (emphasis != null) {
                // The start must be read before removeSpan, which would otherwise make it
                // unavailable.
                int i = output.getSpanStart(emphasis);
                output.removeSpan(emphasis);
                // Nothing was appended inside the tag when the start equals the length, so no
                // emphasis is applied.
                if (i != output.length()) {
                    for (int j = i; j < output.length(); j++) {
                        if (output.charAt(j) == '\u00A0') {
                            output.delete(j, j + 1);
                            // Deleting shifts the next character into position j, so j is stepped
                            // back to recheck it; without this, two adjacent non-breaking spaces
                            // would leave one behind.
                            j--;
                        }
                    }
                    int where = output.length();
                    // The emphasis covers the range after the deletions, so it ends at the
                    // shortened length.
                    output.setSpan(new EmphasisSpan(), i, where, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        }
    }


    private void handleTex(boolean opening, Editable output, Attributes attributes) {
        if (opening) {
            String latex = attributes.getValue("", "data-latex");
            // latex is null when the tag has no data-latex attribute.
            start(output, new MathLatex(latex));
        } else {
            MathLatex latex = getLast(output, MathLatex.class);
            // This checks for any MathLatex mark in the text, not only the one opened by this tag.
            // The mark is left in place, and one wide space is appended after the tag's content.
            if(latex != null){
                output.append("　");
            }
        }
    }

    private void handleU(boolean opening, Editable output, Attributes attributes) {
        if (opening) {
            start(output, new EAUnderLine());
        } else {
            // Replaces the underline marker with an EAUnderLineSpan over the enclosed text, or
            // does nothing if no marker exists.
            end(output, EAUnderLine.class, new EAUnderLineSpan());
        }
    }

    // Util methods below here

    private static void start(Editable text, Object mark) {
        // The SPAN_MARK_MARK point stays before text appended later, so getSpanStart still returns
        // the opening position when the tag closes.
        int len = text.length();
        text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    private static void end(Editable text, Class kind, Object repl) {
        Object obj = getLast(text, kind);
        if (obj != null) {
            setSpanFromMark(text, obj, repl);
        }
    }

    private static void setSpanFromMark(Spannable text, Object mark, Object... spans) {
        // The mark's start is where the tag opened, and the current length is where it closes.
        int where = text.getSpanStart(mark);
        text.removeSpan(mark);
        int len = text.length();
        // An empty range gets none of the spans, but the mark is still removed.
        if (where != len) {
            for (Object span : spans) {
                text.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static <T> T getLast(Spanned text, Class<T> kind) {
        // Returns null when the text holds no span of this kind.
        T[] objs = text.getSpans(0, text.length(), kind);
        if (objs.length == 0) {
            return null;
        } else {
            return objs[objs.length - 1];
        }
    }
}
