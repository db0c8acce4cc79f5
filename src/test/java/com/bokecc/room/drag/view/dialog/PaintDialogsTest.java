/*
 * Exercises PaintSelectDialog and PaintToolsDialog over a bare activity by tapping grid cells with
 * real touch events. The fixed landscape screen qualifier gives the cells real bounds to aim at.
 * Every callback is recorded, as text in heard or as a tool id in tools, so each test checks both
 * the order and the values the dialogs report. A tap on a new entry reports it and closes the
 * dialog, so tests call show() and idle() again before the next tap. Cells are looked up only
 * after idle() has completed layout.
 */
package com.bokecc.room.drag.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.room.drag.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The paint panels as the room's left menu opens them over the classroom activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PaintDialogsTest {

    private Activity room;
    private final List<String> heard = new ArrayList<>();

    /**
     * Turns each selection into text such as width 14, so one list assertion checks order and
     * values together.
     */
    private final PaintSelectDialog.PaintSelectListener selectListener = new PaintSelectDialog.PaintSelectListener() {
        @Override
        public void onWidthSelected(int width) {
            heard.add("width " + width);
        }

        @Override
        public void onTextSizeSelected(int textSize) {
            heard.add("size " + textSize);
        }

        @Override
        public void onColorSelected(String color) {
            heard.add("color " + color);
        }
    };

    @Before
    public void setUp() {
        room = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the laid-out cell at position; findViewHolderForAdapterPosition gives null for a
     * position that is not laid out, and the call then throws.
     */
    private static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap in the middle of a grid cell. */
    private static void tap(RecyclerView grid, int position) {
        View cell = cell(grid, position);
        // Centre of the cell in the grid's coordinates, since getLeft and getTop are relative to
        // the parent: a cell at left 100 with width 60 gives x 130.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, are sent to the grid itself, so its touch
        // handling sees a tap rather than a direct click.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        grid.dispatchTouchEvent(down);
        grid.dispatchTouchEvent(up);
        // The events are recycled after dispatch, and the looper is idled so callbacks and
        // dismissal finish before the caller asserts.
        down.recycle();
        up.recycle();
        idle();
    }

    private PaintSelectDialog showSelect() {
        PaintSelectDialog dialog = new PaintSelectDialog(room, selectListener);
        dialog.show();
        idle();
        return dialog;
    }

    @Test
    public void selectPanelPicksColourWidthAndTextSize() {
        PaintSelectDialog dialog = showSelect();
        RecyclerView colors = dialog.findViewById(R.id.id_draw_bubble_colors);
        // Sixteen colours, with position 0 selected on first show.
        assertEquals(16, colors.getAdapter().getItemCount());
        assertTrue(cell(colors, 0).isSelected());

        // Tapping position 3 reports its colour and dismisses the panel.
        tap(colors, 3);
        assertEquals("[color #3D5AFE]", heard.toString());
        assertFalse(dialog.isShowing());

        dialog.show();
        idle();
        // On reopening, the selection has moved from position 0 to position 3.
        assertTrue(cell(colors, 3).isSelected());
        assertFalse(cell(colors, 0).isSelected());
        dialog.switchPanel(PaintSelectDialog.MODE_PAINT_WIDTH);
        idle();
        // Position 2 of the width grid is expected to report width 14.
        tap((RecyclerView) dialog.findViewById(R.id.id_draw_paint_width), 2);

        dialog.show();
        dialog.switchPanel(PaintSelectDialog.MODE_TEXT_SIZE);
        idle();
        // In text-size mode the width grid is gone and the size grid is visible; position 4
        // reports size 26.
        assertEquals(View.GONE, dialog.findViewById(R.id.id_draw_paint_width).getVisibility());
        RecyclerView sizes = dialog.findViewById(R.id.id_draw_text_size);
        assertEquals(View.VISIBLE, sizes.getVisibility());
        tap(sizes, 4);
        assertEquals("[color #3D5AFE, width 14, size 26]", heard.toString());
    }

    @Test
    public void tappingTheChosenEntryKeepsThePanelOpenAndResetReportsOnlyWhatChanged() {
        PaintSelectDialog dialog = showSelect();
        // Tapping the colour that is already chosen reports nothing and leaves the panel open.
        tap((RecyclerView) dialog.findViewById(R.id.id_draw_bubble_colors), 0);
        assertTrue(dialog.isShowing());
        assertTrue(heard.isEmpty());

        tap((RecyclerView) dialog.findViewById(R.id.id_draw_paint_width), 1);
        // After width position 1 reports 10, resetSelection reports only width 6, because colour
        // and text size never changed, and position 0 is selected again.
        dialog.resetSelection();
        assertEquals("[width 10, width 6]", heard.toString());
        dialog.show();
        idle();
        assertTrue(cell((RecyclerView) dialog.findViewById(R.id.id_draw_paint_width), 0).isSelected());
    }

    /**
     * Tool ids reported by PaintToolsDialog, in the order they were tapped.
     */
    private final List<Integer> tools = new ArrayList<>();

    /**
     * The visible tools depend on the three flags, so updateVisibleTools runs before show.
     */
    private PaintToolsDialog showTools(boolean isStudent, boolean isTeacher, boolean hasInteractive) {
        PaintToolsDialog dialog = new PaintToolsDialog(room, tools::add);
        dialog.updateVisibleTools(isStudent, isTeacher, hasInteractive);
        dialog.show();
        idle();
        return dialog;
    }

    @Test
    public void toolsPanelPicksATool() {
        PaintToolsDialog dialog = showTools(false, true, false);
        RecyclerView grid = dialog.findViewById(R.id.paint_tools);
        // A teacher without interactive rights gets eight tools.
        assertEquals(8, grid.getAdapter().getItemCount());

        tap(grid, 0);
        assertEquals("[1]", tools.toString());
        assertFalse(dialog.isShowing());
        dialog.show();
        idle();
        assertTrue(cell(grid, 0).isSelected());

        // Position 7 reports 4096 but does not take the selection, which is still on position 0
        // after reopening.
        tap(grid, 7);
        dialog.show();
        idle();
        assertEquals("[1, 4096]", tools.toString());
        assertTrue(cell(grid, 0).isSelected());
        assertFalse(cell(grid, 7).isSelected());

        // A selection set in code needs refreshSelection before the grid shows it; afterwards
        // position 6 is marked.
        dialog.setSelectedTool(PaintToolsDialog.Tool_MOVE);
        dialog.refreshSelection();
        idle();
        assertFalse(cell(grid, 0).isSelected());
        assertTrue(cell(grid, 6).isSelected());
    }

    @Test
    public void retappingAToolIsIgnoredButDeleteActsEachTime() {
        PaintToolsDialog dialog = showTools(true, false, false);
        RecyclerView grid = dialog.findViewById(R.id.paint_tools);
        // For a student, re-tapping position 0 after choosing it reports nothing, while position 2
        // reports 3 on both taps, which gives [1, 3, 3].
        tap(grid, 0);
        dialog.show();
        idle();
        tap(grid, 0);
        dialog.show();
        idle();
        tap(grid, 2);
        dialog.show();
        idle();
        tap(grid, 2);
        assertEquals("[1, 3, 3]", tools.toString());
    }

    @Test
    public void toolsShownFollowRoleAndRights() {
        // Each row holds three flags followed by the expected ids, and the grid size is the row
        // length minus 3: the first row expects 8 tools and the last row expects none.
        int[][] cases = {
                // isStudent, isTeacher, hasInteractive, then the tools expected in grid order
                { 0, 1, 0, 1, 2, 3, 4, 7, 0, 8, 0x1000 },
                { 1, 0, 1, 1, 2, 3, 4, 7, 0, 8 },
                { 1, 0, 0, 1, 2, 3, 4, 7, 8 },
                { 0, 0, 1, 0 },
                { 0, 0, 0 },
        };
        for (int[] c : cases) {
            tools.clear();
            PaintToolsDialog dialog = showTools(c[0] == 1, c[1] == 1, c[2] == 1);
            RecyclerView grid = dialog.findViewById(R.id.paint_tools);
            assertEquals(c.length - 3, grid.getAdapter().getItemCount());
            for (int i = 3; i < c.length; i++) {
                // Clearing the selection before each tap stops an already chosen tool from being
                // ignored when it is tapped.
                dialog.setSelectedTool(-1);
                // A tap may dismiss the dialog, so it is shown again before the next cell is
                // tapped.
                if (!dialog.isShowing()) {
                    dialog.show();
                    idle();
                }
                tap(grid, i - 3);
            }
            List<Integer> expected = new ArrayList<>();
            for (int i = 3; i < c.length; i++) {
                expected.add(c[i]);
            }
            assertEquals(expected, tools);
            // Each row dismisses its own dialog; tools is cleared at the top of the loop, so every
            // row compares only its own taps.
            dialog.dismiss();
        }
    }
}
