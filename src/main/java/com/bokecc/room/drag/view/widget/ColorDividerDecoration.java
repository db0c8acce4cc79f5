/*
 * Adds a fixed gap after every item through getItemOffsets, then onDraw paints a line lineSize
 * thick inside that gap, spacing px past the item's edge and inset by marginStart and marginEnd
 * along the item. Only LinearLayoutManager.HORIZONTAL selects the below-item form; any other
 * orientation value draws to the right.
 */
package com.bokecc.room.drag.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space and a coloured line after each item of a list. HORIZONTAL draws horizontal lines below the
 * items (a vertical list), VERTICAL draws vertical lines to their right (a horizontal list).
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    /** Empty space after each item, in px. */
    private final int spacing;
    private final int marginStart;
    private final int marginEnd;
    /** Thickness of the coloured line, in px. */
    private final int lineSize;
    private final Paint paint = new Paint();

    public ColorDividerDecoration(Context context, int orientation, int spacing, int color,
                                  int marginStart, int marginEnd, int lineSize) {
        this.orientation = orientation;
        this.spacing = spacing;
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
        this.lineSize = lineSize;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Every item, the last included, gets the gap; for example, spacing 10 and lineSize 1
            // leave 11 px below each item.
            outRect.set(0, 0, 0, spacing + lineSize);
        } else {
            outRect.set(0, 0, spacing + lineSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A lineSize of 0 or less keeps the spacing but draws no line.
        if (lineSize <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Example: a child bottom of 200, spacing 10 and lineSize 2 give a rectangle from
                // y 210 to 212, filling the end of the 12 px gap.
                int top = child.getBottom() + spacing;
                c.drawRect(child.getLeft() + marginStart, top, child.getRight() - marginEnd, top + lineSize, paint);
            } else {
                int left = child.getRight() + spacing;
                c.drawRect(left, child.getTop() + marginStart, left + lineSize, child.getBottom() - marginEnd, paint);
            }
        }
    }
}
