/*
 * Static entry points that run exercise markup through ParserHtml.fromHtml with an image getter
 * and an EBagTagHandler, strip trailing line breaks from the resulting builder, and then set it on
 * a TextView as editable text or return it. The variants differ in the image getter used, whether
 * the handler is given the view, whether every blank is forced to be underlined, and whether one
 * or all trailing newlines are removed. Each call builds its own handler, so blank numbering
 * restarts at 0 per call.
 */
package cn.dorvemex.exerciseanalysis.parser;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

public class Parser {

    public static void parseNoImageButTex(ExerciseTextView textView, String content) {
        // The only variant that uses EBagTexImageGetter.
        Spanned s = ParserHtml.fromHtml(content, 4112,
                new EBagTexImageGetter(textView),
                new EBagTagHandler(textView));
        // The result is cast to SpannableStringBuilder so trailing characters can be deleted in
        // place. The loop removes every trailing newline, so "x\n\n" becomes "x".
        SpannableStringBuilder s1 = (SpannableStringBuilder) s;
        //trim the end line break
        while (s1 != null && s1.length() >= 1 && s1.charAt(s1.length() - 1) == '\n') {
            s1.delete(s1.length() - 1, s1.length());
        }

        // EDITABLE keeps the text mutable inside the view.
        textView.setText(s1, TextView.BufferType.EDITABLE);

    }

    /**
     * Called after the text and movement method are set on the view.
     */
    public interface OnEndLister {
        void end();
    }

    public static int parseFillBlank(ExerciseTextView textView, String content,
                                     FillBlankSpan.OnSpanClickListener listener, OnEndLister onEndLister) {
        EBagTagHandler tagHandler = new EBagTagHandler(textView);
        tagHandler.setOnSpanClickListener(listener);
        // Makes every blk underlined and capped at three wide spaces.
        tagHandler.isFillBlank = true;
        Spanned s = ParserHtml.fromHtml(content, new EBagImageGetter(textView),
                tagHandler);
        SpannableStringBuilder s1 = (SpannableStringBuilder) s;
        if (s1 != null) {
            // Only one trailing newline is removed here, so "x\n\n" becomes "x\n".
            if (s1.length() > 0 && s1.charAt(s1.length() - 1) == '\n') {
                s1.delete(s1.length() - 1, s1.length());
            }
        }
        textView.setText(s1, TextView.BufferType.EDITABLE);
        // LinkMovementMethod routes touches to clickable spans in the text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (onEndLister != null){
            onEndLister.end();
        }
        // The blanks created were numbered 0 to this count minus one.
        return tagHandler.mFillBlankCount;
    }

    public static void parse1(TextView textView, String content) {
        // With empty content or no view nothing happens, and the view keeps its old text.
        if (!TextUtils.isEmpty(content) && textView != null) {
            // A null view for the handler means non-fill-blank Spaces are not registered anywhere.
            Spanned s = ParserHtml.fromHtml(content, new EBagImageGetter(textView),
                    new EBagTagHandler(null));

            SpannableStringBuilder s1 = (SpannableStringBuilder) s;
            if (s1 != null) {
                if (s1.length() > 0 && s1.charAt(s1.length() - 1) == '\n') {
                    s1.delete(s1.length() - 1, s1.length());
                }
            }
            textView.setText(s1, TextView.BufferType.EDITABLE);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void parse(ExerciseTextView textView, String content) {
        if (!TextUtils.isEmpty(content) && textView != null) {
            Spanned s = ParserHtml.fromHtml(content, new EBagImageGetter(textView),
                    new EBagTagHandler(textView));

            SpannableStringBuilder s1 = (SpannableStringBuilder) s;
            if (s1 != null) {
                if (s1.length() > 0 && s1.charAt(s1.length() - 1) == '\n') {
                    s1.delete(s1.length() - 1, s1.length());
                }
            }
            textView.setText(s1, TextView.BufferType.EDITABLE);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    public static void parseNoLineBreak(ExerciseTextView textView, String questionNumberStr, String content) {
        Spanned s = ParserHtml.fromHtml(content, new EBagImageGetter(textView),
                new EBagTagHandler(textView));
        SpannableStringBuilder s1 = (SpannableStringBuilder) s;
        if (s1 != null) {
            //trim the end line break
            while (s1.length() > 0 && s1.charAt(s1.length() - 1) == '\n') {
                s1.delete(s1.length() - 1, s1.length());
            }
        }
        // The prefix is inserted after trimming, and existing spans shift right by its length.
        s1.replace(0, 0, questionNumberStr);

        textView.setText(s1, TextView.BufferType.EDITABLE);

    }

    public static Spanned parseNoLineBreak(TextView textView, String content) {
        Spanned s = ParserHtml.fromHtml(content, new EBagImageGetter(textView),
                new EBagTagHandler(null));
        // Returns the text without touching the view.
        SpannableStringBuilder s1 = (SpannableStringBuilder) s;
        if (s1 != null) {
            //trim the end line break
            while (s1 != null && s1.length() >= 1 && s1.charAt(s1.length() - 1) == '\n') {
                s1.delete(s1.length() - 1, s1.length());
            }
        }
        return s1;
    }

    public static SpannableStringBuilder parseRadioButton(ExerciseTextView textView, String content) {
        Spanned s = ParserHtml.fromHtml(content, new EBagImageGetter(textView),
                new EBagTagHandler(textView));
        SpannableStringBuilder s1 = (SpannableStringBuilder) s;
        // Keeps the first two characters and removes every newline directly after them, then trims
        // the end: "ab\n\ncd\n" becomes "abcd".
        if (s1 != null) {
            //trim the head line break
            while (s1.length() > 2 && s1.charAt(2) == '\n') {
                s1.delete(2, 3);
            }
            //trim the end line break
            while (s1.length() > 0 && s1.charAt(s1.length() - 1) == '\n') {
                s1.delete(s1.length() - 1, s1.length());
            }
        }
        return s1;
    }

    @Deprecated
    public static void parseNoImage(ExerciseTextView textView, String content) {
        // No image getter is passed here.
        Spanned s = ParserHtml.fromHtml(content, 4096, null,
                new EBagTagHandler(textView));
        SpannableStringBuilder s1 = (SpannableStringBuilder) s;
        if (s1 != null) {
            //trim the end line break
            while (s1.length() > 0 && s1.charAt(s1.length() - 1) == '\n') {
                s1.delete(s1.length() - 1, s1.length());
            }
        }


        textView.setText(s1, TextView.BufferType.EDITABLE);
    }

    /**
     * Empty input gives "". Otherwise toString drops all spans and returns plain text with one
     * trailing newline removed.
     */
    public static String parse(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        Spanned s1 = ParserHtml.fromHtml(content);
        SpannableStringBuilder s = (SpannableStringBuilder) s1;
        if (s != null) {
            if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
                s.delete(s.length() - 1, s.length());
            }
            return s.toString();
        }
        return "";

    }

    @Deprecated
    public static Spanned parse(TextView textView, String content) {
        Spanned s = ParserHtml.fromHtml(content, new EBagImageGetter(textView),
                new EBagTagHandler(null));
        SpannableStringBuilder s1 = (SpannableStringBuilder) s;
        if (s1 != null) {
            //trim the end line break
            if (s1.length() > 0 && s1.charAt(s1.length() - 1) == '\n') {
                s1.delete(s1.length() - 1, s1.length());
            }
        }
        return s1;
    }

    public static Spanned parse(Context context, String content) {
        // Builds the image getter from a Context instead of a view.
        Spanned s = ParserHtml.fromHtml(content, new EBagImageGetter(context),
                new EBagTagHandler(null));
        SpannableStringBuilder s1 = (SpannableStringBuilder) s;
        if (s1 != null) {
            //trim the end line break
            if (s1.length() > 0 && s1.charAt(s1.length() - 1) == '\n') {
                s1.delete(s1.length() - 1, s1.length());
            }
        }
        return s1;
    }

    @Deprecated
    public static void parse(ExerciseTextView textView, String content, FillBlankSpan.OnSpanClickListener listener) {
        // Like parseFillBlank, but blanks are not forced to be underlined, no end callback runs,
        // and the count is not returned.
        EBagTagHandler tagHandler = new EBagTagHandler(textView);
        tagHandler.setOnSpanClickListener(listener);
        Spanned s = ParserHtml.fromHtml(content, new EBagImageGetter(textView),
                tagHandler);
        SpannableStringBuilder s1 = (SpannableStringBuilder) s;
        if (s1 != null) {
            if (s1.length() > 0 && s1.charAt(s1.length() - 1) == '\n') {
                s1.delete(s1.length() - 1, s1.length());
            }
        }
        textView.setText(s1, TextView.BufferType.EDITABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
