/*
 * Drives a 300 x 200 DragResizeLayout placed at 100,100 in a full-screen FrameLayout with touch
 * events given in the layout's own coordinates. It checks that a drag from the middle moves the
 * layout and a drag from the corner resizes it. It also checks that a drag is held inside the
 * allowed area and that nothing moves while the layout may only be clicked. Each completed drag is
 * recorded as state, centre flag, width and height. After each gesture the parent is measured and
 * laid out again, so the view's new position and size can be read.
 */
package com.bokecc.room.drag.view.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A 1280 x 720 screen at density 1: moves stop at x 1196 (1280 less twice the 42 px margin) and y 673. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DragResizeLayoutTest {

    private FrameLayout parent;
    private DragResizeLayout layout;
    /**
     * One entry per completed-drag callback: the state, 1 if centerScrollTo was set, then the
     * width and the height.
     */
    private final List<int[]> drags = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        parent = new FrameLayout(context);
        layout = new DragResizeLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 200);
        params.setMargins(100, 100, 0, 0);
        parent.addView(layout, params);
        // Dragging is switched on here; onlyClickableIgnoresTheDrag switches it back off before
        // touching.
        layout.setOnlyClickable(false);
        layout.setOnCompleteDragListener((state, centerScrollTo, width, height) ->
                drags.add(new int[]{state, centerScrollTo ? 1 : 0, width, height}));
        // The first layout gives the view its 100,100 position and 300 x 200 size before any
        // touch.
        layoutParent();
    }

    private void layoutParent() {
        // Called again after every gesture, since getLeft, getTop and getWidth only change on the
        // next layout pass.
        parent.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1280, 720);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Sent straight to the layout, so x and y are relative to its top-left corner.
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragFromTheCenterMovesItAndReportsTheNewPlace() {
        // 150,100 is the middle of the 300 x 200 view. Moving by 100,50 shifts it from 100,100 to
        // 200,150, and the size reported stays 300.
        touch(MotionEvent.ACTION_DOWN, 150, 100);
        touch(MotionEvent.ACTION_MOVE, 250, 150);
        touch(MotionEvent.ACTION_UP, 250, 150);
        layoutParent();

        assertEquals(200, layout.getLeft());
        assertEquals(150, layout.getTop());
        assertEquals(1, drags.size());
        assertEquals(DragResizeLayout.STATE_DRAG, drags.get(0)[0]);
        assertEquals(1, drags.get(0)[1]);
        assertEquals(300, drags.get(0)[2]);
    }

    @Test
    public void dragOnTheCornerResizesIt() {
        // the corner's last pixel of a 300 x 200 view
        touch(MotionEvent.ACTION_DOWN, 299, 199);
        // Moving +60,+40 from the corner grows the view to 360 x 240 while its left edge stays at
        // 100, and the centre flag is 0.
        touch(MotionEvent.ACTION_MOVE, 359, 239);
        touch(MotionEvent.ACTION_UP, 359, 239);
        layoutParent();

        assertEquals(100, layout.getLeft());
        assertEquals(360, layout.getWidth());
        assertEquals(240, layout.getHeight());
        assertEquals(0, drags.get(0)[1]);
        assertEquals(360, drags.get(0)[2]);
        assertEquals(240, drags.get(0)[3]);
    }

    @Test
    public void dragPastTheEdgeStopsAtTheAllowedArea() {
        touch(MotionEvent.ACTION_DOWN, 150, 100);
        // A move of 2000 px each way is far past both limits of the 1280 x 720 parent.
        touch(MotionEvent.ACTION_MOVE, 2150, 2100);
        touch(MotionEvent.ACTION_UP, 2150, 2100);
        layoutParent();

        // The right edge stops at 1196, so left is 1196 - 300 = 896; the bottom stops at 673, so
        // top is 673 - 200 = 473.
        assertEquals(1196 - 300, layout.getLeft());
        assertEquals(673 - 200, layout.getTop());
    }

    @Test
    public void onlyClickableIgnoresTheDrag() {
        layout.setOnlyClickable(true);
        touch(MotionEvent.ACTION_DOWN, 150, 100);
        touch(MotionEvent.ACTION_MOVE, 250, 150);
        touch(MotionEvent.ACTION_UP, 250, 150);
        layoutParent();

        // The view stays at its 100 px margin and no drag is reported.
        assertEquals(100, layout.getLeft());
        assertEquals(0, drags.size());
    }
}
