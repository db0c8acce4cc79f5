/*
 * Hands over the ViewHolder, so position and bound data come from it.
 */
package com.bokecc.room.drag.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表条目点击
 */
public interface OnItemClickListener {

    void onItemClick(RecyclerView.ViewHolder vh);
}
