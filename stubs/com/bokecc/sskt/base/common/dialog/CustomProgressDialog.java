/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.common.dialog.CustomProgressDialog
 * (outside code that no registry serves): a small dialog with a spinner and a line of text.
 */
package com.bokecc.sskt.base.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String text, boolean cancelable,
                                DialogInterface.OnCancelListener cancelListener) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        content.addView(textView);
        setContentView(content);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }
}
