package cn.dorvemex.exerciseanalysis.parser;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Turns exercise HTML into a SpannableStringBuilder, parsed with TagSoup. Block tags (p, div, li,
 * headings) start and end on their own line, and runs of spaces and newlines collapse to one
 * space. b, i, sup, sub, font and headings are styled here; img asks the image getter for a
 * drawable with the tag's width and height; every other tag, including u, goes to the tag
 * handler.
 */
public class ParserHtml {

    /**
     * Flag bit that leaves img tags out.
     */
    private static final int FROM_HTML_OPTION_NO_IMAGE = 0x1000;

    private static HTMLSchema sSchema;

    public interface ParserImageGetter {
        Drawable getDrawable(String source, int width, int height);
    }

    public interface ParserTagHandler {
        void handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    public static Spanned fromHtml(String source) {
        return fromHtml(source, 0, null, null);
    }

    public static Spanned fromHtml(String source, ParserImageGetter imageGetter, ParserTagHandler tagHandler) {
        return fromHtml(source, 0, imageGetter, tagHandler);
    }

    public static Spanned fromHtml(String source, int flags, ParserImageGetter imageGetter, ParserTagHandler tagHandler) {
        Parser parser = new Parser();
        Converter converter = new Converter(flags, imageGetter, tagHandler);
        try {
            parser.setProperty(Parser.schemaProperty, schema());
            parser.setContentHandler(converter);
            parser.parse(new InputSource(new StringReader(source)));
        } catch (IOException | SAXException e) {
            throw new RuntimeException(e);
        }
        return converter.out;
    }

    private static synchronized HTMLSchema schema() {
        if (sSchema == null) {
            sSchema = new HTMLSchema();
        }
        return sSchema;
    }

    private static class Bold {
    }

    private static class Italic {
    }

    private static class Super {
    }

    private static class Sub {
    }

    private static class Font {
        final String color;

        Font(String color) {
            this.color = color;
        }
    }

    private static class Heading {
        final int level;

        Heading(int level) {
            this.level = level;
        }
    }

    private static final float[] HEADING_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

    private static class Converter implements ContentHandler {
        final SpannableStringBuilder out = new SpannableStringBuilder();
        private final int flags;
        private final ParserImageGetter imageGetter;
        private final ParserTagHandler tagHandler;

        Converter(int flags, ParserImageGetter imageGetter, ParserTagHandler tagHandler) {
            this.flags = flags;
            this.imageGetter = imageGetter;
            this.tagHandler = tagHandler;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            String tag = localName.toLowerCase();
            if (tag.equals("br")) {
                // the line break is added at the end tag
            } else if (isBlock(tag)) {
                newLine();
                if (tag.length() == 2 && tag.charAt(0) == 'h' && Character.isDigit(tag.charAt(1))) {
                    start(new Heading(tag.charAt(1) - '1'));
                }
            } else if (tag.equals("b") || tag.equals("strong")) {
                start(new Bold());
            } else if (tag.equals("i") || tag.equals("em")) {
                start(new Italic());
            } else if (tag.equals("sup")) {
                start(new Super());
            } else if (tag.equals("sub")) {
                start(new Sub());
            } else if (tag.equals("font")) {
                start(new Font(atts.getValue("", "color")));
            } else if (tag.equals("img")) {
                image(atts);
            } else if (tagHandler != null) {
                tagHandler.handleTag(true, localName, out, atts);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String tag = localName.toLowerCase();
            if (tag.equals("br")) {
                out.append('\n');
            } else if (isBlock(tag)) {
                Heading heading = last(Heading.class);
                if (heading != null && tag.length() == 2 && tag.charAt(0) == 'h') {
                    int level = Math.max(0, Math.min(heading.level, HEADING_SIZES.length - 1));
                    end(heading, new RelativeSizeSpan(HEADING_SIZES[level]), new StyleSpan(Typeface.BOLD));
                }
                newLine();
            } else if (tag.equals("b") || tag.equals("strong")) {
                end(last(Bold.class), new StyleSpan(Typeface.BOLD));
            } else if (tag.equals("i") || tag.equals("em")) {
                end(last(Italic.class), new StyleSpan(Typeface.ITALIC));
            } else if (tag.equals("sup")) {
                end(last(Super.class), new SuperscriptSpan());
            } else if (tag.equals("sub")) {
                end(last(Sub.class), new SubscriptSpan());
            } else if (tag.equals("font")) {
                Font font = last(Font.class);
                Integer color = font == null ? null : parseColor(font.color);
                if (color != null) {
                    end(font, new ForegroundColorSpan(color));
                } else if (font != null) {
                    out.removeSpan(font);
                }
            } else if (tag.equals("img")) {
                // nothing: the image was placed at the start tag
            } else if (tagHandler != null) {
                tagHandler.handleTag(false, localName, out, null);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < start + length; i++) {
                char c = ch[i];
                if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                    char pred;
                    if (sb.length() > 0) {
                        pred = sb.charAt(sb.length() - 1);
                    } else if (out.length() > 0) {
                        pred = out.charAt(out.length() - 1);
                    } else {
                        pred = '\n';
                    }
                    if (pred != ' ' && pred != '\n') {
                        sb.append(' ');
                    }
                } else {
                    sb.append(c);
                }
            }
            out.append(sb);
        }

        private static boolean isBlock(String tag) {
            return tag.equals("p") || tag.equals("div") || tag.equals("li") || tag.equals("ul")
                    || tag.equals("ol") || tag.equals("blockquote")
                    || (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6');
        }

        private void newLine() {
            if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                out.append('\n');
            }
        }

        private void image(Attributes atts) {
            if ((flags & FROM_HTML_OPTION_NO_IMAGE) != 0 || imageGetter == null) {
                return;
            }
            String src = atts.getValue("", "src");
            Drawable drawable = imageGetter.getDrawable(src, size(atts.getValue("", "width")),
                    size(atts.getValue("", "height")));
            if (drawable == null) {
                return;
            }
            int len = out.length();
            out.append('\uFFFC');
            out.setSpan(new ImageSpan(drawable, src), len, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * "120" and "120px" give 120; a missing or other value gives 0.
         */
        private static int size(String value) {
            if (value == null) {
                return 0;
            }
            String v = value.trim().toLowerCase();
            if (v.endsWith("px")) {
                v = v.substring(0, v.length() - 2).trim();
            }
            try {
                return (int) Float.parseFloat(v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private static Integer parseColor(String color) {
            if (color == null) {
                return null;
            }
            try {
                return Color.parseColor(color.trim());
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        private void start(Object mark) {
            int len = out.length();
            out.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
        }

        private void end(Object mark, Object... spans) {
            if (mark == null) {
                return;
            }
            int where = out.getSpanStart(mark);
            out.removeSpan(mark);
            int len = out.length();
            if (where != len) {
                for (Object span : spans) {
                    out.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        private <T> T last(Class<T> kind) {
            T[] objs = out.getSpans(0, out.length(), kind);
            return objs.length == 0 ? null : objs[objs.length - 1];
        }

        @Override
        public void setDocumentLocator(Locator locator) {
        }

        @Override
        public void startDocument() {
        }

        @Override
        public void endDocument() {
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) {
        }

        @Override
        public void endPrefixMapping(String prefix) {
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) {
        }

        @Override
        public void processingInstruction(String target, String data) {
        }

        @Override
        public void skippedEntity(String name) {
        }
    }
}
