/*
 * Grid layout manager that limits how often a full layout runs. The first passes, up to about
 * twice the item count, always lay out. After that it lays out only when forced, when the item
 * count changed or when the structure changed, and each such pass restarts the counter.
 */
package com.bokecc.room.drag.view.video.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyGridLayoutManager extends GridLayoutManager
{
    /**
     * Item count at the last counted layout; -1 so the first comparison never matches.
     */
    private int lastItemCount = -1;
    /**
     * Number of passes since the last reset; it starts at -1, so the first run allows one extra
     * pass.
     */
    private int mCount = -1;

    private boolean forceLayout = false;

    public MyGridLayoutManager(Context context, int spanCount)
    {
        super(context, spanCount);
    }

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout)
    {
        super(context, spanCount, orientation, reverseLayout);
    }

    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A forced request is used up by the next counted layout, which sets it back to false.
     */
    public void setForceLayout(boolean force)
    {
        forceLayout = force;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        try
        {
            // With 3 items the threshold is 6, so passes at mCount -1 through 6 lay out, which is
            // 8 passes; after a reset to 0 there are 7.
            if (mCount <= state.getItemCount() * 2)
            {
                super.onLayoutChildren(recycler, state);
                mCount++;
            }
            else if (forceLayout || (lastItemCount != state.getItemCount()
                    || state.didStructureChange()))
            {
                super.onLayoutChildren(recycler, state);
                mCount = 0;
                forceLayout = false;
                lastItemCount = state.getItemCount();
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            // Index errors during layout are printed and swallowed, so that pass leaves the
            // children as they were.
            e.printStackTrace();
        }
    }
}
