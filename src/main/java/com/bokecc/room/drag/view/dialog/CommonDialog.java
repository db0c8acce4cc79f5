/*
 * A DialogFragment whose text and buttons live in its arguments. A bundle from getBundle must be
 * set with setArguments before show, or onCreateDialog has nothing to read. Both buttons dismiss
 * first and then call their listeners; the positive button calls the ConfirmListener and the
 * DialogActionListener. The listeners are plain fields, not arguments.
 */
package com.bokecc.room.drag.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bokecc.room.drag.R;

/**
 * The room's message dialog: a message with one button (confirm) or two (negative, positive).
 * Its message and buttons come in the arguments made by getBundle.
 */
public class CommonDialog extends DialogFragment {

    /**
     * The keys of the argument bundle; getBundle writes them and onCreateDialog reads them.
     */
    private static final String MESSAGE = "message", NEGATIVE = "negative", POSITIVE = "positive",
            CANCELABLE = "cancelable", BUTTONS = "buttons";

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface DialogActionListener {
        void onPositive();

        void onNegative();
    }

    private ConfirmListener confirmListener;
    private DialogActionListener listener;

    /** A question with the buttons 取消 and 确定. */
    public Bundle getBundle(String message) {
        return getBundle(message, "取消", "确定");
    }

    /** A message with one button. */
    public Bundle getBundle(String message, String button, boolean cancelable) {
        // buttons 1 hides the negative button, so its null text is never shown.
        return getBundle(message, null, button, cancelable, 1);
    }

    public Bundle getBundle(String message, String negative, String positive) {
        // The two-button form is always cancelable.
        return getBundle(message, negative, positive, true, 2);
    }

    /**
     * With buttons 2 the negative button shows; any other value shows only the positive one.
     */
    public Bundle getBundle(String message, String negative, String positive, boolean cancelable, int buttons) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE, message);
        bundle.putString(NEGATIVE, negative);
        bundle.putString(POSITIVE, positive);
        bundle.putBoolean(CANCELABLE, cancelable);
        bundle.putInt(BUTTONS, buttons);
        return bundle;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

    public void show(FragmentActivity activity) {
        // A second show is skipped while the fragment is added. showNow commits at once, so
        // isAdded is already true after the first call.
        if (!isAdded()) {
            showNow(activity.getSupportFragmentManager(), "CommonDialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(R.layout.cc_common_dialog);
        // Set on the fragment, which applies it to its dialog.
        setCancelable(args.getBoolean(CANCELABLE));
        ((TextView) dialog.findViewById(R.id.common_dialog_message)).setText(args.getString(MESSAGE));
        TextView negative = dialog.findViewById(R.id.common_dialog_negative);
        TextView positive = dialog.findViewById(R.id.common_dialog_positive);
        negative.setVisibility(args.getInt(BUTTONS) == 2 ? View.VISIBLE : View.GONE);
        negative.setText(args.getString(NEGATIVE));
        positive.setText(args.getString(POSITIVE));
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener runs with this dialog already closing.
                dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button can fire both listeners: confirmListener first, then
                // listener.onPositive.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        return dialog;
    }
}
