package com.bokecc.room.drag.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A coloured line under each item of a vertical list, inset from the left and right.
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int marginLeft, marginRight, height;

    public ColorDividerDecoration(Context context, int marginLeft, int marginRight, int color,
                                  int paddingTop, int paddingBottom, int height) {
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.height = height;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(parent.getPaddingLeft() + marginLeft, child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight() - marginRight, child.getBottom() + height, paint);
        }
    }
}
