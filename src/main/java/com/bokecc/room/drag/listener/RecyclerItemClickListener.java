/*
 * Feeds every intercepted touch to a GestureDetector and, on a single tap, reports the child under
 * the finger as its ViewHolder. It never intercepts, so scrolling and the children's own touch
 * handling carry on unchanged.
 */
package com.bokecc.room.drag.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 条目单击：单击抬起时把手指下的条目交给 OnItemClickListener
 */
public class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener {

    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(final RecyclerView recyclerView, final OnItemClickListener listener) {
        gestureDetector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        // A tap on empty space between or after items finds no child and reports
                        // nothing.
                        if (child != null && listener != null) {
                            listener.onItemClick(recyclerView.getChildViewHolder(child));
                        }
                        // The true only tells the detector the tap was handled; it does not stop
                        // the RecyclerView's events.
                        return true;
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the gesture with the RecyclerView, and the detector only watches.
        return false;
    }
}
