/*
 * Pen-width grid. Each cell's icon gets a freshly built oval whose width and height are the
 * entry's width passed through Tools.dipToPixel, so thicker pens show as larger dots. The entry's
 * selected flag becomes the highlight.
 */
package com.bokecc.room.drag.view.multimedia.doc;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.PaintWidthEntity;

/**
 * 画笔粗细网格：每格一个直径等于该粗细的圆点
 */
public class WidthAdapter extends PaintItemAdapter<PaintWidthEntity> {

    public WidthAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean bind(ItemHolder holder, PaintWidthEntity item) {
        int size = Tools.dipToPixel(item.getWidth());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(ContextCompat.getColor(context, R.color.paint_width_dot));
        dot.setSize(size, size);
        holder.icon.setImageDrawable(dot);
        return item.isSelected();
    }
}
