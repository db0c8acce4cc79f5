/*
 * A vertical chat panel built from its layout. Received entities are added as rows and scrolled
 * into view, typed text goes to CCChatManager.sendMsg, and the album button starts a picker. The
 * host activity must pass the picker's result back to onAlbumResult, which calls sendPic.
 * setAllowChat switches the input and both buttons together.
 */
package com.bokecc.room.drag.view.chat;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.ChatEntity;
import com.bumptech.glide.Glide;
import com.example.ccchatlibrary.CCChatManager;

/**
 * The room's chat: the lines received, an input with a send button, and a button that picks a
 * picture from the album to send.
 */
public class ChatView extends LinearLayout {

    /** The request code of the album picker; the room hands its result to onAlbumResult. */
    private static final int ALBUM_REQUEST = 0;

    public interface OpenAlbumListener {
        void onOpenAlbum();
    }

    private final LinearLayout lines;
    private final ScrollView scroll;
    private final EditText input;
    private final View sendButton;
    private final View albumButton;
    private OpenAlbumListener openAlbumListener;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.cc_chat_layout, this, true);
        lines = findViewById(R.id.chat_lines);
        scroll = findViewById(R.id.chat_scroll);
        input = findViewById(R.id.chat_input);
        sendButton = findViewById(R.id.chat_send);
        albumButton = findViewById(R.id.chat_album);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input with only whitespace sends nothing and the field
                // keeps what was typed.
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    CCChatManager.getInstance().sendMsg(text);
                    // The field is cleared only after a message was sent.
                    input.setText("");
                }
            }
        });
        albumButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the picker starts; it cannot stop the picker.
                if (openAlbumListener != null) {
                    openAlbumListener.onOpenAlbum();
                }
                Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
                // startActivityForResult needs the Activity itself, so ContextWrapper layers are
                // peeled off until one is reached.
                Context activity = getContext();
                while (!(activity instanceof Activity)) { // the room's theme (android:theme) wraps it
                    activity = ((ContextWrapper) activity).getBaseContext();
                }
                ((Activity) activity).startActivityForResult(pick, ALBUM_REQUEST);
            }
        });
    }

    public void setOpenAlbumListener(OpenAlbumListener listener) {
        openAlbumListener = listener;
    }

    public void addChatEntity(ChatEntity entity) {
        TextView name = new TextView(getContext());
        // A picture row shows only the name and a colon, because its msg is the source the image
        // loads from, not text.
        name.setText(entity.getUserName() + ":" + (entity.isPic() ? "" : " " + entity.getMsg()));
        lines.addView(name);
        if (entity.isPic()) {
            ImageView picture = new ImageView(getContext());
            // The same msg also serves as the picture's content description.
            picture.setContentDescription(entity.getMsg());
            lines.addView(picture, new LayoutParams(getResources().getDimensionPixelSize(R.dimen.cc_chat_pic_size),
                    getResources().getDimensionPixelSize(R.dimen.cc_chat_pic_size)));
            Glide.with(getContext()).load(entity.getMsg()).into(picture);
        }
        // Posted so the scroll runs after the new rows are laid out; scrolling at once would stop
        // short of them.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /** The picture picked in the album is sent to the room. */
    public void onAlbumResult(Intent data) {
        // A cancelled pick gives null data or a null Uri, and then nothing is sent. Otherwise the
        // Uri's string form is sent as it is.
        if (data != null && data.getData() != null) {
            CCChatManager.getInstance().sendPic(data.getData().toString());
        }
    }

    /** While chat is not allowed, nothing can be written or sent. */
    public void setAllowChat(boolean allowChat) {
        input.setEnabled(allowChat);
        sendButton.setEnabled(allowChat);
        albumButton.setEnabled(allowChat);
        input.setHint(allowChat ? R.string.cc_chat_hint : R.string.cc_chat_muted);
        // When chat is turned off, a draft is thrown away, not kept for when chat comes back.
        if (!allowChat) {
            input.setText("");
        }
    }
}
