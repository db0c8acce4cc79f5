/*
 * Linear layout manager that skips some measuring passes. Outside measuring, when the item count
 * matches the recorded one, it lays out normally. Otherwise it lays out only when the count
 * changed or the structure changed, and then records the new count.
 */
package com.bokecc.room.drag.view.video.manager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearlayoutManager extends LinearLayoutManager
{
    /**
     * Starts at -1, so the first passes go to the branch that records the count.
     */
    private int lastItemCount = -1;

    public MyLinearlayoutManager(Context context)
    {
        super(context);
    }

    public MyLinearlayoutManager(Context context, int orientation,
            boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler,
            RecyclerView.State state)
    {
        try
        {
            // The first branch compares against the adapter count from getItemCount; the second
            // uses the state count.
            if (!state.isMeasuring()
                    && lastItemCount == getItemCount())
            {
                super.onLayoutChildren(recycler, state);
                return;
            }
            else if (lastItemCount != state.getItemCount()
                    || state.didStructureChange())
            {
                super.onLayoutChildren(recycler, state);
                lastItemCount = state.getItemCount();
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            // Index errors during layout are printed and swallowed.
            e.printStackTrace();
        }
    }
}
