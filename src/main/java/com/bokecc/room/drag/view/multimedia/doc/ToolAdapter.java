/*
 * Tool grid: each cell shows the entry's drawable resource in its icon and takes the entry's
 * selected flag as its highlight.
 */
package com.bokecc.room.drag.view.multimedia.doc;

import android.content.Context;

import com.bokecc.room.drag.model.ColorStatus;

/**
 * 画笔工具网格：每格一个工具图标，选中的工具高亮
 */
public class ToolAdapter extends PaintItemAdapter<ColorStatus> {

    public ToolAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean bind(ItemHolder holder, ColorStatus item) {
        holder.icon.setImageResource(item.getResId());
        return item.isSelected();
    }
}
