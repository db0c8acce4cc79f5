/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.common.dialog.BottomMenuDialog (outside
 * code that no registry serves): shows itself with one row per option; a tap on a row tells the
 * listener and closes the dialog.
 */
package com.bokecc.sskt.base.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BottomMenuDialog extends Dialog {

    public interface OnMenuItemClickListener {
        void onClick(String text, int position);
    }

    private OnMenuItemClickListener listener;

    public BottomMenuDialog(Context context, final List<String> options, boolean cancelable) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < options.size(); i++) {
            final int position = i;
            TextView row = new TextView(context);
            row.setText(options.get(i));
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onClick(options.get(position), position);
                }
            });
            content.addView(row);
        }
        setContentView(content);
        setCancelable(cancelable);
        getWindow().setGravity(Gravity.BOTTOM);
        show();
    }

    public BottomMenuDialog setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
