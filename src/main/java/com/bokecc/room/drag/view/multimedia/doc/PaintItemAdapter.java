/*
 * Shared base for the pen panel grids. It holds one list of items and inflates one cc_paint_item
 * cell per item. Filling a cell is left to the subclass's bind, and its return value becomes the
 * cell view's selected state, which is what highlights the cell. Callers either replace the whole
 * list with setDatas or swap a single entry with updateItem, and both calls notify the
 * RecyclerView so the affected rows rebind.
 */
package com.bokecc.room.drag.view.multimedia.doc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.room.drag.R;

import java.util.ArrayList;

/**
 * 画笔面板各网格（颜色、粗细、字号、工具）共用的适配器：一格一个图标或文字，选中的格子高亮
 */
abstract class PaintItemAdapter<T> extends RecyclerView.Adapter<PaintItemAdapter.ItemHolder> {

    protected final Context context;

    // 保留传入的列表本身，调用方在原地修改后 notify 即可
    private ArrayList<T> datas = new ArrayList<>();

    PaintItemAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(ArrayList<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * The position must already exist in the list, because set replaces an entry and never
     * appends; an index equal to the size throws IndexOutOfBoundsException.
     */
    public void updateItem(int position, T item) {
        datas.set(position, item);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.cc_paint_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.itemView.setSelected(bind(holder, datas.get(position)));
    }

    /**
     * 填充一格，返回它是否选中
     */
    protected abstract boolean bind(ItemHolder holder, T item);

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView text;

        ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.paint_item_icon);
            text = itemView.findViewById(R.id.paint_item_text);
        }
    }
}
