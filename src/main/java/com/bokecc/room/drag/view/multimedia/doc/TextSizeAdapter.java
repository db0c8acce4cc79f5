/*
 * Font-size grid. Each cell hides its icon and shows the size number as text drawn at that size in
 * sp, coloured with the selected or normal text colour. The entry's own selected flag is returned
 * as the cell's highlight.
 */
package com.bokecc.room.drag.view.multimedia.doc;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.PaintWidthEntity;

/**
 * 字号网格：每格以该字号显示字号数字
 */
public class TextSizeAdapter extends PaintItemAdapter<PaintWidthEntity> {

    public TextSizeAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean bind(ItemHolder holder, PaintWidthEntity item) {
        holder.icon.setVisibility(View.GONE);
        holder.text.setVisibility(View.VISIBLE);
        holder.text.setText(String.valueOf(item.getWidth()));
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getWidth());
        holder.text.setTextColor(ContextCompat.getColor(context,
                item.isSelected() ? R.color.paint_item_text_selected : R.color.paint_item_text));
        return item.isSelected();
    }
}
