/*
 * A ChatView whose size and place come from the room's measured layout, so setupLayout must run
 * after the content has been laid out.
 */
package com.bokecc.room.drag.view.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The small class's chat, in the column under the top videos.
 */
public class SimpleChatView extends ChatView {

    public SimpleChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Places the chat under the top videos, as wide as their column, down to the room's bottom. */
    public void setupLayout(View contentLayout, int docLeftMargin, int topVideoWidth, int topVideoHeight) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.width = topVideoWidth;
        params.topMargin = topVideoHeight;
        params.bottomMargin = docLeftMargin;
        // The height is what remains below the videos, less the bottom margin. For example,
        // content 720, videos 180 and margin 20 give 520. The parent must supply
        // MarginLayoutParams.
        params.height = contentLayout.getHeight() - topVideoHeight - docLeftMargin;
        setLayoutParams(params);
    }
}
