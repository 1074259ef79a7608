/*
 * Tests the drawing boards DrawLayout and BagDrawView with Robolectric's native graphics, so
 * bitmaps hold real pixels. The stroke helper turns coordinate pairs into a DOWN…MOVE…UP touch
 * sequence dispatched to the board. Results are read back in four ways: from getPathStr's JSON (a
 * "canvas" array of pages, each with a "path" list, plus "current"), from the messages sent to the
 * shared-screen listener, from child counts, and from pixels. Each board is given a fixed size
 * through layout params, and the main looper is idled before drawing so the board is measured.
 */
package cn.dorvemex.exerciseanalysis.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode is what makes getPixel and BitmapFactory.decodeByteArray reflect what was
 * drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawLayoutTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each event's time is t plus the float index, keeping times increasing. recycle returns the
     * event to the pool once the board has handled it.
     */
    private static void stroke(ViewGroup board, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is always DOWN and the last pair is UP; pairs in between are MOVE.
            // With 3 pairs this gives DOWN, MOVE, UP. With a single pair, only DOWN is sent,
            // because the i == 0 test wins.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            board.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Takes the path list of one page from the board's JSON, where each entry is one stroke in
     * string form.
     */
    private static JSONArray paths(DrawLayout board, int page) throws Exception {
        return new JSONObject(board.getPathStr()).getJSONArray("canvas").getJSONObject(page).getJSONArray("path");
    }

    @Test
    public void strokesUndoRedoPagesAndTheSharedScreen() throws Exception {
        DrawLayout board = new DrawLayout(activity);
        board.addDrawView(false);
        activity.setContentView(board, new FrameLayout.LayoutParams(400, 300));
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> sent = new ArrayList<>();
        board.setSendSameScreenListener(json -> {
            try {
                sent.add(new JSONObject(json));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Sharing is switched on before drawing, so every touch event is reported: the three
        // events of the next stroke give three messages.
        board.setSameScreen(true);
        board.setPathColor(Color.RED);
        board.setPathWidth(6);
        board.setEraserWidth(20);

        stroke(board, 10, 10, 30, 40, 60, 80);
        assertEquals(3, sent.size());
        // The last message is the UP event. It carries state 1, its x from the last pair (60), and
        // the colour and width set above.
        assertEquals(1, sent.get(2).getInt("state"));
        assertEquals(MotionEvent.ACTION_UP, sent.get(2).getInt("action"));
        assertEquals(60.0, sent.get(2).getDouble("x"), 0.01);
        assertEquals(Color.RED, sent.get(2).getInt("paintColor"));
        assertEquals(6, sent.get(2).getInt("paintWidth"));
        board.setPaintState(DrawView.PaintState.PAINT_LINE);
        stroke(board, 10, 100, 50, 120, 200, 100);
        board.setPaintState(DrawView.PaintState.PAINT_DOTTED_LINE);
        stroke(board, 10, 150, 200, 150);
        board.setPaintState(DrawView.PaintState.ERASER_LINE);
        stroke(board, 20, 20, 40, 40);
        JSONArray paths = paths(board, 0);
        assertEquals(4, paths.length());
        // Stroke format: C colour, W width, a mode letter, then points, then N. Free drawing (P)
        // keeps every point.
        assertEquals("C " + Color.RED + " W 6 P 10.0 10.0 30.0 40.0 60.0 80.0 N", paths.getString(0));
        // Line mode (L) keeps only the first and last point, so the middle point 50,120 is
        // dropped.
        assertEquals("C " + Color.RED + " W 6 L 10.0 100.0 200.0 100.0 N", paths.getString(1));
        // Only the tail is checked for the dotted stroke.
        assertTrue(paths.getString(2).contains(" D 10.0 150.0 200.0 150.0 N"));
        // The eraser is saved with colour 0 and the eraser width 20, not the pen width 6.
        assertEquals("C 0 W 20 E 20.0 20.0 40.0 40.0 N", paths.getString(3));

        sent.clear();
        board.undo();
        board.undo();
        // The two undos remove the eraser and the dotted strokes, leaving 2 of 4. The redo below
        // brings back one.
        assertEquals(2, paths(board, 0).length());
        board.redo();
        assertEquals(3, paths(board, 0).length());
        // Undo messages carry state 2 and redo messages state 3. Messages 0 and 1 are the two
        // undos, and message 2 is the redo.
        assertEquals(2, sent.get(0).getInt("state"));
        assertEquals(3, sent.get(2).getInt("state"));

        // a new page; undo takes it away again, redo brings it back
        sent.clear();
        // Passing true adds a page and reports it with state 5. The first page was added with
        // false, before any listener was set.
        board.addDrawView(true);
        assertEquals(5, sent.get(0).getInt("state"));
        assertEquals(2, board.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle, the new page (index 1) is current and has no strokes.
        assertEquals(1, new JSONObject(board.getPathStr()).getInt("current"));
        assertEquals(0, paths(board, 1).length());
        List<byte[]> pictures = board.getBitmaps();
        assertEquals(2, pictures.size());
        // getBitmaps gives one PNG-decodable byte array per page, as wide as the 400-pixel board.
        assertEquals(400, BitmapFactory.decodeByteArray(pictures.get(0), 0, pictures.get(0).length).getWidth());
        // Page changes are undoable too: undo removes the new page and redo restores it.
        board.undo();
        assertEquals(1, board.getChildCount());
        board.redo();
        assertEquals(2, board.getChildCount());
        // reset leaves a single page with no strokes.
        board.reset();
        assertEquals(1, board.getChildCount());
        assertEquals(0, paths(board, 0).length());
    }

    @Test
    public void textBoxesAreAddedAndUndone() {
        // BagDrawView is built in code, so onFinishInflate is called by reflection to create its
        // child views.
        BagDrawView board = new BagDrawView(activity);
        // what inflating it from a layout does
        ReflectionHelpers.callInstanceMethod(board, "onFinishInflate");
        activity.setContentView(board, new FrameLayout.LayoutParams(800, 600));
        shadowOf(Looper.getMainLooper()).idle();
        board.addEditText();
        shadowOf(Looper.getMainLooper()).idle();
        // onFinishInflate creates two children, and the text box is added third.
        assertEquals(3, board.getChildCount());
        DrawEditText box = (DrawEditText) board.getChildAt(2);
        // Left 300 is (800 − 200) / 2, so the 200-wide box is centred across the board's width.
        assertEquals(300, box.getLeft());
        assertEquals(200, box.getTop());
        assertEquals(200, box.getWidth());
        board.undo();
        assertEquals(2, board.getChildCount());
        board.redo();
        assertEquals(3, board.getChildCount());
        // A board holding a text box still produces its path JSON.
        assertNotNull(board.getPathStr());
    }

    @Test
    public void aClosedEraserLoopClearsWhatItEnclosesAndLeavesNoOutline() {
        BagDrawView board = new BagDrawView(activity);
        ReflectionHelpers.callInstanceMethod(board, "onFinishInflate");
        activity.setContentView(board, new FrameLayout.LayoutParams(400, 300));
        shadowOf(Looper.getMainLooper()).idle();
        board.setPathWidth(10);
        stroke(board, 20, 150, 100, 150, 200, 150, 300, 150, 380, 150);
        board.setPaintState(DrawView.PaintState.ERASER_PATH);
        // The eraser loop is a rectangle from 100,100 to 300,200 that ends where it began. It
        // crosses the line between x 100 and x 300.
        stroke(board, 100, 100, 150, 100, 200, 100, 250, 100, 300, 100, 300, 150, 300, 200,
                250, 200, 200, 200, 150, 200, 100, 200, 100, 150, 100, 100);
        // The strokes are drawn on the DrawView at child index 1.
        Bitmap drawn = ((DrawView) board.getChildAt(1)).getBitmap();
        // Inside the loop, the line's pixel at 200,150 is cleared, while the pixel at 50,150
        // outside the loop keeps its colour.
        assertEquals(0, Color.alpha(drawn.getPixel(200, 150)));
        assertTrue(Color.alpha(drawn.getPixel(50, 150)) > 0);
        // The pixel at 200,100 lies on the loop's own edge and stays transparent, so the loop
        // leaves no outline.
        assertEquals(0, Color.alpha(drawn.getPixel(200, 100)));
    }
}
