/*
 * Shows and edits a courseware page through CCCoursewareView inside a FrameLayout. setPageData
 * turns each JSON shape into a child view, and layout() sizes the holder so shapes scale from the
 * recorded canvas to the shown one. render() draws the holder into a bitmap for pixel checks,
 * while touch and drag feed MotionEvents through the holder. A change is reported to the sync
 * listener only after authority(true), an editing tool and startLive(); the tests record each
 * report in synced and count text-tool taps in textClicks, and sendDrawText then supplies the
 * text.
 */
package com.bokecc.courseware.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bokecc.courseware.view.shape.BaseShapeView;
import com.bokecc.courseware.view.shape.CircleShapeView;
import com.bokecc.courseware.view.shape.ImageShapeView;
import com.bokecc.courseware.view.shape.PathShapeView;
import com.bokecc.courseware.view.shape.TextShapeView;
import com.bokecc.sskt.base.bean.CCCoursewareInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A courseware page recorded on a 600 px canvas, shown on a 1200 x 600 one (scale 2), in a holder
 * as DocPaintManager builds it. Density 1, so 1 dp = 1 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CCCoursewareViewTest {

    private FrameLayout holder;
    private CCCoursewareView courseware;
    /**
     * Each entry is the action, then the shape id and its centre x cut to an int, or just the
     * action when the shape is null.
     */
    private final List<String> synced = new ArrayList<>();
    private int textClicks;

    @Before
    public void setUp() {
        holder = new FrameLayout(RuntimeEnvironment.getApplication());
        courseware = new CCCoursewareView(RuntimeEnvironment.getApplication());
        courseware.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        holder.addView(courseware);
        courseware.setColor("#FF000F");
        courseware.setTextClickListener(() -> textClicks++);
        courseware.setOnShapeSyncListener((action, shape) ->
                synced.add(action + (shape == null ? "" : " " + shape.getId() + " " + (int) shape.getCenterX())));
    }

    /**
     * Every shape is recorded on a 600 x 300 canvas, so at the 1200 x 600 layout each coordinate
     * doubles: centre (100, 100) is shown at (200, 200).
     */
    private static JSONObject shape(String id, String type, int cx, int cy, int w, int h) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("canvasW", 600).put("canvasH", 300)
                .put("centerX", cx).put("centerY", cy).put("width", w).put("height", h);
    }

    private void showPage(JSONObject... shapes) {
        JSONArray page = new JSONArray();
        for (JSONObject s : shapes) {
            page.put(s);
        }
        courseware.setPageData(page);
        // The page data is set first; scaling takes effect when the holder is then measured at
        // 1200 x 600.
        layout(1200, 600);
    }

    private void layout(int w, int h) {
        holder.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        holder.layout(0, 0, w, h);
    }

    private Bitmap render() {
        // A fixed white 1200 x 600 bitmap, so any pixel no shape covers reads as white.
        Bitmap bitmap = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        holder.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        holder.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down, a move to half the offset, a move to the full offset, then up there: drag(200, 200,
     * 100, 50) ends at (300, 250).
     */
    private void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private BaseShapeView child(int i) {
        return (BaseShapeView) courseware.getChildAt(i);
    }

    private JSONObject circle() throws Exception {
        // 80 x 40 at (100, 100) turned 90 degrees: 80 px wide and 160 px high around (200, 200)
        return shape("c1", "circle", 100, 100, 80, 40).put("fill", "#FF0000").put("radius", 40).put("angle", 90);
    }

    @Test
    public void pageShowsEachShapePlacedScaledAndRotated() throws Exception {
        // The image shape loads from a file path, so an 8 x 8 blue PNG is written to the cache
        // directory first.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.png");
        Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // M/L commands tracing an 80 x 40 rectangle from (300, 50) to (380, 90), matching p1's box
        // centred at (340, 70); shown doubled, it covers x 600 to 760 and y 100 to 180.
        JSONArray square = new JSONArray("[[\"M\",300,50],[\"L\",380,50],[\"L\",380,90],[\"L\",300,90],[\"z\"]]");
        showPage(circle(),
                shape("p1", "path", 340, 70, 80, 40).put("fill", "#00FF00").put("path", square),
                shape("i1", "image", 100, 250, 60, 60).put("src", png.getAbsolutePath()),
                // no text size: the 20 dp default
                shape("t1", "text", 400, 250, 100, 40).put("fill", "#000000").put("textContent", "Hi"));

        assertEquals(4, courseware.getChildCount());
        assertTrue(child(0) instanceof CircleShapeView);
        assertTrue(child(1) instanceof PathShapeView);
        assertTrue(child(2) instanceof ImageShapeView);
        assertTrue(child(3) instanceof TextShapeView);

        // The image shows up later than the rest, so this polls up to 100 times, 20 ms apart,
        // until pixel (200, 500), the image centre (100, 250) doubled, turns blue.
        for (int i = 0; i < 100 && !isColor(render().getPixel(200, 500), Color.BLUE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Bitmap shown = render();
        // The turned circle is 80 wide and 160 high around (200, 200): 70 px below the centre is
        // inside, and 70 px to the right is past its 40 px half-width.
        assertTrue(isColor(shown.getPixel(200, 200), Color.RED));
        assertTrue(isColor(shown.getPixel(200, 270), Color.RED));
        assertFalse(isColor(shown.getPixel(270, 200), Color.RED));
        // Inside the green square's span of 600 to 760 and 100 to 180; x 590 lies left of it.
        assertTrue(isColor(shown.getPixel(620, 110), Color.GREEN));
        assertTrue(isColor(shown.getPixel(750, 170), Color.GREEN));
        assertFalse(isColor(shown.getPixel(590, 140), Color.GREEN));
        // The 60 px image doubles to 120 px around x 200, spanning 140 to 260, so x 270 is
        // outside.
        assertTrue(isColor(shown.getPixel(200, 500), Color.BLUE));
        assertFalse(isColor(shown.getPixel(270, 500), Color.BLUE));
        // The text "Hi" centred at (800, 500) must darken more than 20 pixels in the box around
        // it.
        assertTrue(darkPixels(shown, 700, 460, 900, 540) > 20);
    }

    /**
     * Allows a difference below 30 on each of red, green and blue and ignores alpha, so
     * anti-aliased edges and blends still match.
     */
    private static boolean isColor(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 30 && Math.abs(Color.green(pixel) - Color.green(color)) < 30
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 30;
    }

    /**
     * Counts pixels in [l, r) x [t, bottom) whose red channel is below 100, which black text on
     * white satisfies.
     */
    private static int darkPixels(Bitmap b, int l, int t, int r, int bottom) {
        int n = 0;
        for (int x = l; x < r; x++) {
            for (int y = t; y < bottom; y++) {
                if (Color.red(b.getPixel(x, y)) < 100) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void dragMovesAShapeAndReportsItAndAResizeScalesTheShapes() throws Exception {
        showPage(circle());
        // All three steps are needed for the drag below to both move the circle and be reported.
        courseware.authority(true);
        courseware.setCurrentPaintTool(8);
        courseware.startLive();
        BaseShapeView circle = child(0);
        // Taken before the resize so the halving can be checked afterwards.
        int boxHeight = circle.getLayoutParams().height;

        drag(200, 200, 100, 50);

        // The centre moves from (200, 200) by the drag's (100, 50) to (300, 250).
        assertEquals(300, circle.getX() + circle.getLayoutParams().width / 2f, 1);
        assertEquals(250, circle.getY() + boxHeight / 2f, 1);
        assertEquals("[move c1 300]", synced.toString());

        // Halving the holder takes the scale from 2 to 1, so the centre (300, 250) becomes (150,
        // 125) and the box height halves, within 3 px.
        layout(600, 300);
        assertEquals(boxHeight / 2f, circle.getLayoutParams().height, 3);
        assertEquals(150, circle.getX() + circle.getLayoutParams().width / 2f, 1);
        assertEquals(125, circle.getY() + circle.getLayoutParams().height / 2f, 1);
        Bitmap shown = render();
        // At scale 1 the circle is 80 px high, 40 px each way: 30 px below the centre is red and
        // 50 px below is not.
        assertTrue(isColor(shown.getPixel(150, 125 + 30), Color.RED));
        assertFalse(isColor(shown.getPixel(150, 125 + 50), Color.RED));
    }

    @Test
    public void shapesStayPutWithoutAuthorityOrInTriggerModeAndMovesAreSentOnlyWhileLive() throws Exception {
        showPage(circle());
        BaseShapeView circle = child(0);
        float x = circle.getX();

        // Without authority a drag leaves the shape where it is.
        drag(200, 200, 100, 50);
        assertEquals(x, circle.getX(), 0);

        courseware.authority(true);
        // Tool 0 also leaves shapes in place even with authority.
        courseware.setCurrentPaintTool(0);
        drag(200, 200, 100, 50);
        assertEquals(x, circle.getX(), 0);

        courseware.setCurrentPaintTool(8);
        // Tool 8 moves the shape by the drag's 100 px, but nothing is reported before startLive().
        drag(200, 200, 100, 50);
        assertEquals(x + 100, circle.getX(), 1);
        assertTrue(synced.isEmpty());

        courseware.startLive();
        // A tap without movement reports nothing, even while live.
        touch(MotionEvent.ACTION_DOWN, 300, 250);
        touch(MotionEvent.ACTION_UP, 300, 250);
        assertTrue(synced.isEmpty());
    }

    @Test
    public void penDrawsOverShapesInTheChosenColourAndWidthAndTheFluorescentPenSeeThrough() throws Exception {
        showPage(circle());
        courseware.authority(true);
        courseware.startLive();
        courseware.setColor("#0000FF");
        // A 10 px line drawn along y = 200 reaches y = 204 but not y = 207, about 5 px each side
        // on screen.
        courseware.setStrokeWidth(10);
        courseware.setCurrentPaintTool(1);
        drag(100, 200, 400, 0);
        // Tool 1 drew the solid line; tool 4 draws the second, see-through one.
        courseware.setCurrentPaintTool(4);
        drag(100, 400, 400, 0);
        // Laid out again so the new stroke children are measured and placed before rendering.
        layout(1200, 600);

        // The circle plus one child per stroke; the circle stays first and keeps its centre at
        // 200, so the strokes are drawn over it.
        assertEquals(3, courseware.getChildCount());
        assertEquals(200, child(0).getX() + child(0).getLayoutParams().width / 2f, 1);
        assertTrue(synced.get(0).startsWith("add path_"));
        Bitmap shown = render();
        assertTrue(isColor(shown.getPixel(200, 204), Color.BLUE));
        assertFalse(isColor(shown.getPixel(200, 207), Color.BLUE));
        // Blue blended half and half with the white background gives (127, 127, 255), which shows
        // the fluorescent stroke is see-through.
        assertTrue(isColor(shown.getPixel(300, 400), Color.rgb(127, 127, 255)));
    }

    @Test
    public void tapOnTextWithTheTextToolAsksForTextAndSentTextReplacesIt() throws Exception {
        // A 40 x 20 box at (400, 250) on the canvas, shown at (800, 500) with text size 30.
        showPage(shape("t1", "text", 400, 250, 40, 20).put("fill", "#000000").put("textSize", 30)
                .put("textContent", "Hi"));
        courseware.authority(true);
        courseware.startLive();
        courseware.setCurrentPaintTool(2);
        TextShapeView text = (TextShapeView) child(0);
        // Width before the text changes, to show the box grows to fit the new text.
        int width = text.getLayoutParams().width;

        touch(MotionEvent.ACTION_DOWN, 800, 500);
        touch(MotionEvent.ACTION_UP, 800, 500);
        assertEquals(1, textClicks);
        // The tapped text is marked as selected with its outline drawn.
        assertTrue(text.isDrawStroke());

        courseware.sendDrawText("Hello there, class");
        assertEquals("Hello there, class", text.getCoursewareInfo().getTextContent());
        assertTrue(text.getLayoutParams().width > width * 3);
        // The update keeps the text's centre at 800.
        assertEquals("[update t1 800]", synced.toString());
        layout(1200, 600);
        assertTrue(darkPixels(render(), 800, 470, 1000, 530) > 20);
    }

    @Test
    public void textToolOnEmptySpaceAddsTextThereAndTheEraserDeletesTheSelectedShape() throws Exception {
        showPage(circle());
        courseware.authority(true);
        courseware.startLive();
        courseware.setCurrentPaintTool(2);
        courseware.setColor("#0000FF");

        // An empty spot well away from the circle around (200, 200).
        touch(MotionEvent.ACTION_DOWN, 600, 300);
        touch(MotionEvent.ACTION_UP, 600, 300);
        assertEquals(1, textClicks);
        courseware.sendDrawText("New");

        assertEquals(2, courseware.getChildCount());
        TextShapeView added = (TextShapeView) child(1);
        CCCoursewareInfo info = added.getCoursewareInfo();
        assertEquals("New", info.getTextContent());
        assertTrue(synced.get(0).startsWith("add text_"));
        // Within 3 px, the shown box's centre less half the stored width gives back the tap's x of
        // 600.
        assertEquals(600, added.getX() + added.getLayoutParams().width / 2f - info.getWidth() / 2, 3);
        Bitmap shown = render();
        assertTrue(isColor(shown.getPixel(200, 200), Color.RED));

        assertFalse(courseware.haveSelectView());
        // With the text tool, a tap on the circle selects it rather than asking for new text.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        assertTrue(courseware.haveSelectView());
        courseware.deleteSelectShape();
        assertEquals(1, courseware.getChildCount());
        assertFalse(courseware.haveSelectView());
        // The delete is reported with the circle's id and its centre of 200, and the text added
        // earlier stays in the page.
        assertEquals("delete c1 200", synced.get(1));
        assertNotNull(added.getParent());
    }
}
