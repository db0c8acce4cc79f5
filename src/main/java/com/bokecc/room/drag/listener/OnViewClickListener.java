/*
 * Filters clicks per listener instance using the elapsed-realtime clock, which ignores wall-clock
 * changes.
 */
package com.bokecc.room.drag.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through per interval, so a double tap does not act twice.
 */
public abstract class OnViewClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;

    private long lastClickTime = -MIN_INTERVAL_MS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Dropped clicks do not reset the timer: after an accepted click at 1000 ms, a click at
        // 1300 ms is dropped and one at 1500 ms passes.
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
