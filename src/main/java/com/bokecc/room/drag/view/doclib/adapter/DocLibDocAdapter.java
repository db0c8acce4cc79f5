/*
 * A RecyclerView adapter over a list the caller owns. It shows each DocLibDocBean's name and
 * passes clicks to one listener, with the bean and its position. DocLibVideoAdapter reuses its
 * ItemHolder and listener type.
 */
package com.bokecc.room.drag.view.doclib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.DocLibDocBean;

import java.util.ArrayList;

/**
 * The documents of the library, one row a document with its name. It shows the list it is given,
 * so changes to that list show after notifyDataSetChanged.
 */
public class DocLibDocAdapter extends RecyclerView.Adapter<DocLibDocAdapter.ItemHolder> {

    public interface AdapterItemClickListener {
        /**
         * The object is the clicked bean. It is typed as Object so the video list can pass its own
         * beans through the same listener.
         */
        void onItemClick(Object object, int position);
    }

    private final Context context;
    private final ArrayList<DocLibDocBean> list;
    private AdapterItemClickListener itemClickListener;

    public DocLibDocAdapter(Context context, ArrayList<DocLibDocBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setItemClickListener(AdapterItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached; the RecyclerView attaches the row itself.
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.cc_saas_doc_lib_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
        holder.name.setText(list.get(position).getName());
        // The position is read when the click happens, not captured at bind time, because rows can
        // move after binding without being bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or its position is not yet known, so
                // such clicks are dropped.
                if (itemClickListener != null && position != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClick(list.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** A row of the library: the item's name. */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Package-visible so that the video adapter can set the text.
         */
        final TextView name;

        public ItemHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.doc_lib_item_name);
        }
    }
}
