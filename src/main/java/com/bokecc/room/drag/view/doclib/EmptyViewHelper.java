/*
 * Finds its views in the host fragment once, in the constructor, so the fragment's view must exist
 * before the helper is built. showEmpty and showError share one text view and differ in whether
 * the retry button shows; hide covers both.
 */
package com.bokecc.room.drag.view.doclib;

import android.view.View;
import android.widget.TextView;

import com.bokecc.room.drag.R;

/**
 * The hint over a list of a CommonListFragment (errorHintRoot): "nothing here" when the list is
 * empty, or a network error with a retry button that calls EmptyViewListener.onRetry.
 */
public class EmptyViewHelper {

    public interface EmptyViewListener {
        void onRetry();
    }

    private final View root;
    private final TextView hint;
    private final View retry;

    public EmptyViewHelper(CommonListFragment host, final EmptyViewListener listener) {
        root = host.findViewById(R.id.errorHintRoot);
        hint = (TextView) host.findViewById(R.id.empty_hint_text);
        retry = host.findViewById(R.id.empty_retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not checked for null here; it is called on every retry click.
                listener.onRetry();
            }
        });
    }

    /** Moves the hint down by offset pixels. */
    public void setOffset(int offset) {
        // Only the top padding is set; the other sides are reset to 0.
        root.setPadding(0, offset, 0, 0);
    }

    public void setBackgroundColor(int color) {
        root.setBackgroundColor(color);
    }

    public void showEmpty() {
        hint.setText(R.string.doc_lib_empty);
        retry.setVisibility(View.GONE);
        root.setVisibility(View.VISIBLE);
    }

    public void showError() {
        hint.setText(R.string.doc_lib_net_error);
        retry.setVisibility(View.VISIBLE);
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }
}
