/*
 * Checks how Parser turns exercise markup into styled text on an ExerciseTextView, in plain mode
 * and in fill-blank mode. Results are read from the Spanned text through its spans. A third test
 * drives a TagSoup parser directly, to check that Attribute reads only the current tag's
 * attributes.
 */
package cn.dorvemex.exerciseanalysis.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import cn.dorvemex.exerciseanalysis.span.EAUnderLineSpan;
import cn.dorvemex.exerciseanalysis.span.EmphasisSpan;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the text a span covers, so each assertion can name the styled words.
     */
    private static String spanned(Spanned text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void markupBecomesStyledText() {
        ExerciseTextView view = new ExerciseTextView(activity);
        // an image whose host can't be reached still takes its place, at the size the markup gives
        Parser.parse(view, "<p>Find <e>all</e> the <u>nouns</u>: a<blk mlen=\"2\"></blk>b "
                + "<img src=\"http://localhost:1/cat.png\" width=\"40\" height=\"20\"/> <tex data-latex=\"x^2\"></tex>.</p>");
        Spanned text = (Spanned) view.getText();
        // In plain mode a blank of mlen 2 becomes two ideographic spaces, and no span is attached
        // to them.
        assertTrue(text.toString(), text.toString().startsWith("Find all the nouns: a\u3000\u3000b "));
        // The tex element becomes a single ideographic space before the final period.
        assertTrue(text.toString().endsWith(" \u3000."));
        EmphasisSpan[] emphasis = text.getSpans(0, text.length(), EmphasisSpan.class);
        assertEquals(1, emphasis.length);
        assertEquals("all", spanned(text, emphasis[0]));
        EAUnderLineSpan[] underline = text.getSpans(0, text.length(), EAUnderLineSpan.class);
        assertEquals("nouns", spanned(text, underline[0]));
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals("http://localhost:1/cat.png", images[0].getSource());
        float density = activity.getResources().getDisplayMetrics().density;
        // The width is 40 dp rounded to pixels: at density 3 it is (int) (120 + 0.5) = 120.
        assertEquals((int) (40 * density + 0.5f), images[0].getDrawable().getBounds().width());
        assertEquals(0, text.getSpans(0, text.length(), FillBlankSpan.class).length);
    }

    @Test
    public void fillBlankModeNumbersTheBlanksAndReportsTaps() {
        ExerciseTextView view = new ExerciseTextView(activity);
        List<String> taps = new ArrayList<>();
        // parseFillBlank returns the number of blanks. The callback receives the view, the blank's
        // id and a text.
        int blanks = Parser.parseFillBlank(view, "<p>−3: opposite <blk mlen=\"6\"></blk>, absolute <blk mlen=\"2\"></blk></p>",
                (v, id, text) -> taps.add(id + ":" + text), null);
        assertEquals(2, blanks);
        Spanned text = (Spanned) view.getText();
        FillBlankSpan[] spans = text.getSpans(0, text.length(), FillBlankSpan.class);
        assertEquals(2, spans.length);
        // a lined blank holds at most three spaces
        assertEquals("\u3000\u3000\u3000", spanned(text, spans[0]));
        // Blank ids count from 0 in document order.
        assertEquals(0, spans[0].id);
        // Clicking the second span reports id 1 through the callback.
        spans[1].onClick(view);
        assertEquals(1, taps.size());
        assertTrue(taps.get(0).startsWith("1:"));
    }

    @Test
    public void aTagWithoutAnAttributeHasNoneOfTheLastTagsValues() throws Exception {
        org.ccil.cowan.tagsoup.Parser reader = new org.ccil.cowan.tagsoup.Parser();
        Attribute attribute = new Attribute();
        List<String> mlens = new ArrayList<>();
        reader.setContentHandler(new DefaultHandler() {
            @Override
            public void startElement(String uri, String name, String qName, org.xml.sax.Attributes atts) {
                if (name.equals("blk")) {
                    // init is called again for each blk tag, so Attribute reads only the
                    // attributes of the tag being started.
                    attribute.init(reader);
                    mlens.add(attribute.get("mlen"));
                }
            }
        });
        reader.parse(new InputSource(new StringReader("<p><blk mlen=\"2\"></blk><blk></blk></p>")));
        // The second blk has no mlen, so get returns null and not the "2" left by the first blk.
        assertEquals(Arrays.asList("2", null), mlens);
    }
}
