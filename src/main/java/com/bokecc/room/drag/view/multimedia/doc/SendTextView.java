/*
 * Input bar for the board's text tool, built in code by init as an EditText that fills the row
 * plus an OK button. Every keystroke is forwarded to the listener through onTextChanged. OK
 * forwards non-empty text through onSend and then clears and hides the bar. show and hide report
 * the bar's state through onEditVisibleChanged with inverted meaning. init must run before show,
 * hide or a tap, because editText is only created there.
 */
package com.bokecc.room.drag.view.multimedia.doc;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The input bar of the board's text tool: the text typed is sent to the board on "send".
 */
public class SendTextView extends LinearLayout {

    public interface OnSendTextListener {
        void onSend(String text);

        void onTextChanged(String s);

        /**
         * Receives true when the bar has just been hidden and false when it has just been shown.
         */
        void onEditVisibleChanged(boolean noEditVisible);
    }

    private EditText editText;
    private OnSendTextListener listener;

    public SendTextView(Context context) {
        super(context);
    }

    public SendTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, OnSendTextListener sendTextListener) {
        listener = sendTextListener;
        editText = new EditText(context);
        // Width 0 with weight 1 lets the field take whatever part of the row the button leaves
        // free.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Button send = new Button(context);
        send.setText(android.R.string.ok);
        addView(send);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // An empty field sends nothing and leaves the bar open.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                if (listener != null) {
                    listener.onSend(text);
                }
                editText.setText("");
                hide();
            }
        });
        // The bar starts hidden without telling the listener; only show and hide report visibility
        // changes.
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        editText.requestFocus();
        if (listener != null) {
            listener.onEditVisibleChanged(false);
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (listener != null) {
            listener.onEditVisibleChanged(true);
        }
    }

    public void clearListener() {
        listener = null;
    }
}
