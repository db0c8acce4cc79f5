/*
 * Asks for more only from onScrollStateChanged: when a scroll settles and the last visible item is
 * the adapter's last, it sets loading and calls onLoadMore. While loading is set, no further call
 * is made; noMore blocks calls until reset. Needs a LinearLayoutManager (GridLayoutManager extends
 * it), since the layout manager is cast to one.
 */
package com.bokecc.room.drag.view.widget.XRecyclerView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that asks its LoadingListener for more when a scroll stops at its last item. It asks once
 * until loadMoreComplete or setNoMore answers, and no more after setNoMore(true) until reset.
 */
public class LoadMoreXRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onLoadMore();
    }

    private LoadingListener loadingListener;
    private boolean loadingMoreEnabled = true;
    private boolean loading;
    private boolean noMore;

    public LoadMoreXRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void reset() {
        loading = false;
        noMore = false;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    public void setNoMore(boolean noMore) {
        loading = false;
        this.noMore = noMore;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Any one of these stops the check: scrolling not yet idle, no listener, loading disabled,
        // a request already pending, nothing more to load, or no adapter.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled || loading || noMore
                || getAdapter() == null)
            return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        // Example: with 20 items, a last visible position of 19 meets 19 >= 19. An empty list
        // gives NO_POSITION (-1) against -1, so it asks as well.
        if (layoutManager.findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1) {
            // Set before the call, so a listener that answers at once through loadMoreComplete
            // clears it again.
            loading = true;
            loadingListener.onLoadMore();
        }
    }
}
