/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.common.dialog.CustomTextViewDialog
 * (outside code that no registry serves): shows itself with a message and a left and a right
 * button; either button closes it and tells the listener.
 */
package com.bokecc.sskt.base.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomTextViewDialog extends Dialog {

    public interface CustomClickListener {
        void onRightClickListener();

        void onLeftClickListener();

        void onOneBtnClickListener();
    }

    private final TextView message;
    private final Button left;
    private final Button right;

    public CustomTextViewDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(context);
        content.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        left = new Button(context);
        right = new Button(context);
        buttons.addView(left);
        buttons.addView(right);
        content.addView(buttons);
        setContentView(content);
        show();
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setBtn(String leftText, String rightText, final CustomClickListener listener) {
        left.setText(leftText);
        right.setText(rightText);
        left.setOnClickListener(v -> {
            dismiss();
            listener.onLeftClickListener();
        });
        right.setOnClickListener(v -> {
            dismiss();
            listener.onRightClickListener();
        });
    }
}
