/*
 * Checks CCRoomActivity through a subclass that records each hook it is handed and each room event
 * delivered to onInteractEvent. The test logs in on the CCAtlasClient singleton before building
 * the activity, so the room settings are already present when getLayoutId runs. Server-side calls
 * then produce events in call order. Leaving through the exit dialog finishes the activity only on
 * the positive button, and it clears the client's room.
 */
package com.bokecc.room.drag.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.bokecc.room.drag.model.ChatEntity;
import com.bokecc.room.drag.model.MyEBEvent;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The room screen's base: room settings and hook order, the room's events, leaving by the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class CCRoomActivityTest {

    public static class Room extends CCRoomActivity {
        /**
         * Hook names in call order, compared as one string.
         */
        final List<String> calls = new ArrayList<>();
        final List<MyEBEvent> events = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            // Recording roomType and sClassDirection here shows they are already set when the
            // layout is chosen: 2/0 from serverRoom("Maths", 2, 0, null).
            calls.add("layout " + roomType + "/" + sClassDirection);
            return android.R.layout.simple_list_item_1;
        }

        @Override protected void resetState() { calls.add("resetState"); }
        @Override protected void initStudentRole() { calls.add("initStudentRole"); }
        @Override protected void findViews() { calls.add("findViews"); }
        @Override protected void initViews() { calls.add("initViews"); }
        @Override protected void restoreInteractState() { calls.add("restoreInteractState"); }
        @Override protected void startRoom() { calls.add("startRoom"); }
        @Override protected void onInteractEvent(MyEBEvent event) { events.add(event); }
    }

    @Test
    public void theRoomGetsItsHooksInOrderItsEventsAndLeavesThroughTheExitDialog() {
        CCAtlasClient client = CCAtlasClient.getInstance();
        client.serverRoom("Maths", 2, 0, null);
        // A failed login throws, which fails the test instead of leaving the room unset.
        client.login("r1", "u1", "Ann", 1, new CCAtlasCallBack<CCAtlasClient.Room>() {
            @Override public void onSuccess(CCAtlasClient.Room room) { }
            @Override public void onFailure(int code, String msg) { throw new AssertionError(msg); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Room room = Robolectric.buildActivity(Room.class).setup().get();
        // The hooks come in this order, with the layout choice before all of them.
        assertEquals("[layout 2/0, resetState, initStudentRole, findViews, initViews, restoreInteractState, startRoom]",
                room.calls.toString());

        client.serverStartClass();
        client.serverChat("t1", "Teacher", 0, "hello");
        client.serverMute("u1", false);
        shadowOf(Looper.getMainLooper()).idle();
        // One event per server call, in call order: start of class, the chat and the mute.
        assertEquals(3, room.events.size());
        assertEquals(4129, room.events.get(0).what);
        assertEquals(4096, room.events.get(1).what);
        // The chat event carries a ChatEntity as obj.
        assertTrue(room.events.get(1).obj instanceof ChatEntity);
        assertEquals(4099, room.events.get(2).what);
        assertEquals("u1", room.events.get(2).obj);
        // The mute event carries the user id as obj and the false passed to serverMute as obj2.
        assertEquals(false, room.events.get(2).obj2);

        room.showExitDialog("leave?");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button closes the dialog without finishing the room.
        assertFalse(room.isFinishing());
        room.showExitDialog("leave?");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isFinishing());
        // The positive button finishes the room and leaves the client with no room.
        assertNull(client.getRoom());
    }
}
