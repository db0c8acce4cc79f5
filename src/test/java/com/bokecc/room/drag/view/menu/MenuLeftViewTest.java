/*
 * Robolectric test on a 1280 x 720 landscape screen that builds a student's small-class room,
 * gives it a document board, and adds a MenuLeftView driven by the action listener from
 * MenuViewTest. It checks three things. The paint button is hidden until draw rights arrive. The
 * paint panel offers six tools. The pen and colour picked in the panels end up on the shape that
 * the board syncs when the page is dragged. board() must run before the menu is added, because it
 * logs in and replaces the activity's content with the frame that holds the board.
 */
package com.bokecc.room.drag.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.courseware.view.CCCoursewareView;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.view.base.BaseActivityTest;
import com.bokecc.room.drag.view.multimedia.DocPaintManager;
import com.bokecc.sskt.base.CCAtlasClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The small class's left menu of a student, with the board the room gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MenuLeftViewTest {

    /**
     * Runs all work queued on the main looper, so that posted UI changes and newly shown dialogs
     * exist before the test asserts on them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a cell of the latest paint panel's grid. */
    static void tapCell(int gridId, int position) {
        // Reads the grid from the most recently shown dialog, so the panel holding gridId must
        // already be open; the view holder is null for a cell that has not been laid out, which
        // makes the next line throw.
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(gridId);
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        // Presses 5 px inside the cell's top-left corner, in the grid's own coordinates, with dx 0
        // so the gesture is a tap and not a drag.
        touch(grid, cell.getLeft() + 5, cell.getTop() + 5, 0);
        idle();
    }

    static void touch(View view, int x, int y, int dx) {
        // All three events share the down time t, and the move lands halfway along the diagonal.
        // For touch(page, 100, 100, 50) the events go down at (100, 100), move at (125, 125) and
        // up at (150, 150); with dx 0 all three are at (x, y).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dx / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dx, 0));
    }

    /** The room's board (document zone) in a room of the given role. */
    static DocPaintManager board(BaseActivityTest.Screen room, int role) {
        // Role 0 logs in as t1 and any other role as s1; serverLive(true) puts the room in a
        // started class.
        CCAtlasClient.getInstance().serverLogin("room1", role == 0 ? "t1" : "s1", role, "live1", 0, 1000);
        CCAtlasClient.getInstance().serverLive(true);
        FrameLayout root = new FrameLayout(room);
        // The board is inflated from this stub under view_video_doc_layout, so the stub has to be
        // in the content view before DocPaintManager is constructed.
        ViewStub stub = new ViewStub(room, R.layout.cc_view_doc_layout);
        stub.setId(R.id.view_video_doc_layout);
        root.addView(stub);
        room.setContentView(root);
        // Passes the teacher flag as role 0 and the small-class flag as role 1, with a 1000 x 562
        // zone, the offset of 100 that DocPaintManagerTest uses for small classes, and a 16:9
        // ratio.
        DocPaintManager board = new DocPaintManager(room, role == 0, role == 1, 1000, 562, 100, 16.0 / 9);
        board.setVisibility(View.VISIBLE);
        return board;
    }

    @Test
    public void drawRightShowsThePaintToolsWhosePenAndColourReachTheBoard() {
        BaseActivityTest.Screen room = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup().get();
        DocPaintManager board = board(room, 1);
        // The menu is added on top of the content frame rather than replacing it, so the board's
        // views stay reachable by id.
        MenuLeftView menu = new MenuLeftView(room, null);
        ((ViewGroup) room.findViewById(android.R.id.content)).addView(menu);
        // false makes this a student menu; the listener is a fresh MenuViewTest instance whose
        // fields keep their defaults.
        menu.init(room, false, new MenuViewTest().room);
        menu.setDocPaintManager(board);
        assertEquals(View.GONE, menu.findViewById(R.id.menu_paint).getVisibility());

        // Grants draw rights through the room's message and also sets the menu's own flag; the
        // test only opens the paint panel after both.
        CCAtlasClient.getInstance().remoteAuthDraw("s1", true);
        idle();
        menu.setAuthDraw(true);
        menu.findViewById(R.id.menu_paint).performClick();
        idle();
        assertEquals(6, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.paint_tools)).getAdapter().getItemCount());
        // Picks the first tool, then opens the style panel and picks the colour at position 3.
        tapCell(R.id.paint_tools, 0);
        menu.findViewById(R.id.menu_paint_style).performClick();
        idle();
        tapCell(R.id.id_draw_bubble_colors, 3);

        // The drawable page is the first child of the board holder once the board exists.
        CCCoursewareView page = (CCCoursewareView) ((ViewGroup) room.findViewById(R.id.cc_paint_board_holder)).getChildAt(0);
        List<String> drawn = new ArrayList<>();
        // Records each synced shape as its action and its stroke colour.
        page.setOnShapeSyncListener((action, shape) -> drawn.add(action + " " + shape.getStroke()));
        // Starts the class before the drag so that the page accepts drawing.
        board.startClass();
        touch(page, 100, 100, 50);
        // Exactly one shape is added, and it carries the colour from position 3.
        assertEquals("[add #3D5AFE]", drawn.toString());
        // release() must also dismiss the panel dialog that is still open.
        menu.release();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
