package com.bokecc.room.drag.view.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.room.drag.model.VideoStreamView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the lists of video tiles: holds the tiles (el), inflates each item from getLayoutId and
 * lets a subclass make its holder and bind it.
 */
public abstract class BaseVideoView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected CopyOnWriteArrayList<VideoStreamView> el = new CopyOnWriteArrayList<>();

    public BaseVideoView(Context context) {
        this.mContext = context;
    }

    public void setVideoList(CopyOnWriteArrayList<VideoStreamView> videoList) {
        this.el = videoList;
    }

    /**
     * Redraws only the part of the tile at position that code names (see the subclass's payload
     * codes).
     */
    public void bindPayload(int position, VideoStreamView videoStreamView, int code) {
        notifyItemChanged(position, code);
    }

    public abstract int getLayoutId(int viewType);

    public abstract OnHideListener createViewHolder(View view, int viewType);

    public abstract void bindView(OnHideListener holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        return createViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((OnHideListener) holder, position);
    }

    @Override
    public int getItemCount() {
        return el.size();
    }

    /**
     * The holder of one tile.
     */
    public static class OnHideListener extends RecyclerView.ViewHolder {
        public OnHideListener(View itemView) {
            super(itemView);
        }
    }
}
