/*
 * Draws each paint colour as a round swatch, sized from a dimension resource and ringed in grey,
 * and returns the item's selected flag to the base adapter; a new drawable is built on every bind.
 */
package com.bokecc.room.drag.view.multimedia.doc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.PaintColor;

/**
 * 画笔颜色网格：每格一个该颜色的圆点
 */
public class ColorAdapter extends PaintItemAdapter<PaintColor> {

    public ColorAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean bind(ItemHolder holder, PaintColor item) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.paint_swatch_size);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        // The colour string must be one Color.parseColor accepts, such as #RRGGBB, or it throws
        // IllegalArgumentException.
        dot.setColor(Color.parseColor(item.getColor()));
        // 白色等浅色在浅底上也能看清
        dot.setStroke(1, Color.GRAY);
        dot.setSize(size, size);
        holder.icon.setImageDrawable(dot);
        return item.isSelected();
    }
}
