/*
 * Mirrors DocLibDocAdapter for DocLibVideoBean items. It uses the same row layout, holder and
 * click listener type, but shows each item's title.
 */
package com.bokecc.room.drag.view.doclib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.DocLibVideoBean;

import java.util.ArrayList;

/**
 * The videos and audios of the library, one row an item with its title. It shows the list it is
 * given, so changes to that list show after notifyDataSetChanged.
 */
public class DocLibVideoAdapter extends RecyclerView.Adapter<DocLibDocAdapter.ItemHolder> {

    private final Context context;
    private final ArrayList<DocLibVideoBean> list;
    private DocLibDocAdapter.AdapterItemClickListener itemClickListener;

    public DocLibVideoAdapter(Context context, ArrayList<DocLibVideoBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setItemClickListener(DocLibDocAdapter.AdapterItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public DocLibDocAdapter.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same row layout as the document list, so both tabs' rows look alike.
        return new DocLibDocAdapter.ItemHolder(LayoutInflater.from(context).inflate(R.layout.cc_saas_doc_lib_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final DocLibDocAdapter.ItemHolder holder, int position) {
        holder.name.setText(list.get(position).getTitle());
        // The click listener reads the holder's current position, so a row that moved after
        // binding still reports its right item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // The listener receives a DocLibVideoBean as an Object; a listener shared with the
                // document list has to check the type.
                if (itemClickListener != null && position != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClick(list.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the given list's current size; the adapter keeps no copy.
        return list.size();
    }
}
