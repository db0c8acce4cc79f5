package com.bokecc.room.drag.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.ChatEntity;
import com.bokecc.sskt.base.CCAtlasClient;
import com.example.ccchatlibrary.CCChatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The chat as the room shows it: the room turns each chat line into a ChatEntity for the view. */
@RunWith(RobolectricTestRunner.class)
public class ChatViewTest {

    private final CCAtlasClient room = CCAtlasClient.getInstance();
    private Activity activity;
    private ChatView chat;
    private final List<String> opened = new ArrayList<>();

    @Before
    public void setUp() {
        room.serverLogin("room1", "s1", 1, "live1", 0, 0);
        room.serverJoin("s1", "Ann", 1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        chat = new ChatView(activity, null);
        activity.setContentView(chat);
        chat.setOpenAlbumListener(() -> opened.add("album"));
        CCChatManager.getInstance().setOnChatListener((userName, msg, isPic) -> {
            ChatEntity entity = new ChatEntity();
            entity.setUserName(userName);
            entity.setMsg(msg);
            entity.setPic(isPic);
            chat.addChatEntity(entity);
        });
    }

    private String line(int index) {
        LinearLayout lines = chat.findViewById(R.id.chat_lines);
        return String.valueOf(((TextView) lines.getChildAt(index)).getText());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsLinesOfOthersAndSendsItsOwn() {
        room.serverChat("Teacher", "hello class", false);
        idle();
        EditText input = chat.findViewById(R.id.chat_input);
        input.setText("  hi  ");
        chat.findViewById(R.id.chat_send).performClick();
        idle();
        assertEquals("Teacher: hello class", line(0));
        assertEquals("Ann: hi", line(1));
        assertEquals("", input.getText().toString());
        assertTrue(room.getRoomLog().get(0).contains("\"msg\":\"hi\""));
    }

    @Test
    public void albumPickIsSentAsPicture() {
        chat.findViewById(R.id.chat_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(0, pick.requestCode);
        assertEquals("[album]", opened.toString());

        chat.onAlbumResult(new Intent().setData(Uri.parse("content://media/1")));
        chat.onAlbumResult(null);
        idle();
        LinearLayout lines = chat.findViewById(R.id.chat_lines);
        assertEquals(2, lines.getChildCount());
        assertEquals("content://media/1", lines.getChildAt(1).getContentDescription());
    }

    @Test
    public void mutedChatCannotSend() {
        chat.setAllowChat(false);
        assertFalse(chat.findViewById(R.id.chat_input).isEnabled());
        assertFalse(chat.findViewById(R.id.chat_send).isEnabled());
        assertEquals("禁言中", ((EditText) chat.findViewById(R.id.chat_input)).getHint().toString());
        chat.setAllowChat(true);
        assertTrue(chat.findViewById(R.id.chat_send).isEnabled());
    }
}
