/*
 * Drives a ChatView inside a minimal room activity against the shared CCAtlasClient. Each test
 * first logs in as Ann and then builds the activity. The activity's findViews puts a fresh
 * ChatView on screen, and its onInteractEvent hands chat events to that view. The test keeps a
 * reference to the view and records album requests in opened. Incoming messages and sends show up
 * only after the main looper is idled, so every check that follows such a step comes after idle().
 */
package com.bokecc.room.drag.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.ChatEntity;
import com.bokecc.room.drag.model.MyEBEvent;
import com.bokecc.room.drag.view.base.CCRoomActivity;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The chat in a room screen: the room's chat event (4096) reaches the view as a ChatEntity. */
@RunWith(RobolectricTestRunner.class)
public class ChatViewTest {

    /**
     * Test host whose layout id is a platform list item; the chat view is built in code and set as
     * the whole content.
     */
    public static class Room extends CCRoomActivity {
        ChatView chat;

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void findViews() {
            chat = new ChatView(this, null);
            setContentView(chat);
        }

        @Override
        protected void onInteractEvent(MyEBEvent event) {
            // Only events whose what is 4096 reach the chat and every other event is dropped; obj
            // must be a ChatEntity or the cast throws.
            if (event.what == 4096) {
                chat.addChatEntity((ChatEntity) event.obj);
            }
        }
    }

    private final CCAtlasClient client = CCAtlasClient.getInstance();
    private Room room;
    private ChatView chat;
    private final List<String> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // A failed login throws from the callback, so setup fails rather than running tests with
        // no user; idle() lets the callback run before the activity is built.
        client.login("room1", "s1", "Ann", 1, new CCAtlasCallBack<CCAtlasClient.Room>() {
            @Override public void onSuccess(CCAtlasClient.Room result) { }
            @Override public void onFailure(int code, String msg) { throw new AssertionError(msg); }
        });
        idle();
        room = Robolectric.buildActivity(Room.class).setup().get();
        chat = room.chat;
        chat.setOpenAlbumListener(() -> opened.add("album"));
    }

    /**
     * Reads the text of the row at index in chat_lines; the cast fails if that row is not a
     * TextView.
     */
    private String line(int index) {
        LinearLayout lines = chat.findViewById(R.id.chat_lines);
        return String.valueOf(((TextView) lines.getChildAt(index)).getText());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsLinesOfOthersAndSendsItsOwn() {
        client.serverChat("t1", "Teacher", 0, "hello class");
        idle();
        EditText input = chat.findViewById(R.id.chat_input);
        // The padding spaces check trimming: the test expects the line to read Ann: hi, with Ann
        // taken from the login name.
        input.setText("  hi  ");
        chat.findViewById(R.id.chat_send).performClick();
        idle();
        assertEquals("Teacher: hello class", line(0));
        assertEquals("Ann: hi", line(1));
        // After sending, the input is empty and the first room log entry carries the message as
        // its JSON msg field.
        assertEquals("", input.getText().toString());
        assertTrue(client.getRoomLog().get(0).contains("\"msg\":\"hi\""));
    }

    @Test
    public void albumPickIsSentAsPicture() {
        chat.findViewById(R.id.chat_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is started with request code 0, and the listener set in setUp fires exactly
        // once.
        assertEquals(0, pick.requestCode);
        assertEquals("[album]", opened.toString());

        chat.onAlbumResult(new Intent().setData(Uri.parse("content://media/1")));
        // A null result is passed as well; in total the list must hold exactly two rows, with the
        // picture at index 1 carrying its Uri as content description.
        chat.onAlbumResult(null);
        idle();
        LinearLayout lines = chat.findViewById(R.id.chat_lines);
        assertEquals(2, lines.getChildCount());
        assertEquals("content://media/1", lines.getChildAt(1).getContentDescription());
    }

    @Test
    public void mutedChatCannotSend() {
        // Muting disables both the input and send and sets the hint; allowing chat again
        // re-enables send.
        chat.setAllowChat(false);
        assertFalse(chat.findViewById(R.id.chat_input).isEnabled());
        assertFalse(chat.findViewById(R.id.chat_send).isEnabled());
        assertEquals("禁言中", ((EditText) chat.findViewById(R.id.chat_input)).getHint().toString());
        chat.setAllowChat(true);
        assertTrue(chat.findViewById(R.id.chat_send).isEnabled());
    }
}
