/*
 * Registers one receiver per activity for ACTION_CLOSE_SYSTEM_DIALOGS and maps the broadcast's
 * reason extra onto the three ClickEventListener methods. A static map keeps each activity's
 * receiver so unregister can find it, and register replaces any earlier one. The map holds the
 * activity until unregister is called for it.
 */
package com.bokecc.room.drag.core.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bokecc.room.drag.receiver.listener.ClickEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the system keys that leave the screen (the system closes its dialogs for them, naming
 * the key): home is a click, recent apps a switch click, a long press on home a long click.
 */
public class InteractClickHelper {

    /**
     * At most one receiver per activity, since register always removes the old entry before
     * putting the new one.
     */
    private static final Map<Activity, BroadcastReceiver> receivers = new HashMap<>();

    public static void register(Activity activity, final ClickEventListener listener) {
        // Unregistering first stops a second register from leaving the old receiver still
        // registered but no longer reachable through the map.
        unregister(activity);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any other reason, or none at all, is ignored.
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    listener.onClick();
                } else if ("recentapps".equals(reason)) {
                    listener.onSwitchClick();
                } else if ("assist".equals(reason)) {
                    listener.onLongClick();
                }
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        receivers.put(activity, receiver);
    }

    public static void unregister(Activity activity) {
        // Removing the entry before unregistering makes a repeated unregister a no-op instead of a
        // second unregisterReceiver call.
        BroadcastReceiver receiver = receivers.remove(activity);
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }
}
