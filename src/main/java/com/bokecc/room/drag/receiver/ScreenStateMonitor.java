/*
 * Registers its receiver in the constructor for screen on, screen off and user present, and
 * forwards each broadcast to whichever listener is set at that moment. The listener can be set or
 * replaced at any time. release must run once, on the same context, to stop receiving.
 */
package com.bokecc.room.drag.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen goes on or off and when the user unlocks it.
 */
public class ScreenStateMonitor {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private final Context context;
    private ScreenStateListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lets the receiver stay registered before setListener is called, dropping those
            // broadcasts.
            if (listener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                listener.onUserPresent();
            }
        }
    };

    public ScreenStateMonitor(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    public void setListener(ScreenStateListener listener) {
        this.listener = listener;
    }

    public void release() {
        // A second release makes unregisterReceiver throw IllegalArgumentException, because the
        // receiver is no longer registered.
        context.unregisterReceiver(receiver);
        listener = null;
    }
}
