/*
 * Registers ScreenStateMonitor and InteractClickHelper on one activity, sends system broadcasts
 * through it, and records each listener call in heard. Broadcasts are delivered on the main
 * looper, so send() drains it after each. After release and unregister, further broadcasts must
 * add nothing.
 */
package com.bokecc.room.drag.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bokecc.room.drag.core.util.InteractClickHelper;
import com.bokecc.room.drag.receiver.listener.ClickEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The screen going off and the home and recent-apps keys reach the room until it lets go. */
@RunWith(RobolectricTestRunner.class)
public class RoomLeaveKeysTest {

    private final List<String> heard = new ArrayList<>();

    private void send(Activity activity, Intent intent) {
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The home and recent-apps keys arrive as ACTION_CLOSE_SYSTEM_DIALOGS with the key named in
     * the "reason" extra.
     */
    private static Intent key(String reason) {
        return new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason);
    }

    @Test
    public void screenAndKeysAreHeardUntilReleased() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenStateMonitor monitor = new ScreenStateMonitor(activity);
        monitor.setListener(new ScreenStateMonitor.ScreenStateListener() {
            public void onScreenOn() { heard.add("on"); }
            public void onScreenOff() { heard.add("off"); }
            public void onUserPresent() { heard.add("present"); }
        });
        InteractClickHelper.register(activity, new ClickEventListener() {
            public void onClick() { heard.add("home"); }
            public void onSwitchClick() { heard.add("recent"); }
            public void onLongClick() { heard.add("long"); }
        });
        // Six broadcasts give five entries: screen off, user present, homekey, recentapps and
        // assist (heard as a long click) are reported, and "lock" is not.
        send(activity, new Intent(Intent.ACTION_SCREEN_OFF));
        send(activity, new Intent(Intent.ACTION_USER_PRESENT));
        send(activity, key("homekey"));
        send(activity, key("recentapps"));
        send(activity, key("assist"));
        send(activity, key("lock"));
        assertEquals("[off, present, home, recent, long]", heard.toString());

        monitor.release();
        InteractClickHelper.unregister(activity);
        send(activity, new Intent(Intent.ACTION_SCREEN_OFF));
        send(activity, key("homekey"));
        // Still five after release, so neither the screen broadcast nor the key reached a
        // listener.
        assertEquals(5, heard.size());
    }
}
