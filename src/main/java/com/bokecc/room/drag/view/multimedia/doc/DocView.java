/*
 * Stacks a document paint view under a title bar with hide, maximize and close, a
 * restore-and-close bar for the maximized state, and a page label at the bottom. It keeps
 * per-window state for callers (document id, title, scroll data, latest media) without acting on
 * it. The size buttons and the public maximize, restore and minimize calls only forward to
 * OnControlSizeListener: buttons pass true, and other callers pass their own value. Which bars
 * show is set from outside, and setCanMove decides whether touches reach the paint view or go to
 * the parent.
 */
package com.bokecc.room.drag.view.multimedia.doc;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.ccdocview.CCDocPaintView;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.DocMediaBean;
import com.bokecc.room.drag.model.DocScrollData;

/**
 * One document window on the board: the document it shows, by id and title, its page view, a
 * title bar with hide, maximize and close buttons, a restore bar while maximized and the page
 * number. The buttons and the room's messages alike end in the OnControlSizeListener.
 */
public class DocView extends FrameLayout {

    /**
     * activeInvoke is true when this view's own buttons start the change; onClose carries no flag
     * and comes only from the two close buttons.
     */
    public interface OnControlSizeListener {
        void onHide(boolean activeInvoke);

        void onRestore(boolean activeInvoke);

        void onMaximize(boolean activeInvoke);

        void onClose();
    }

    private String docId;
    private String title;
    private final CCDocPaintView paintView;
    private final LinearLayout topLayout;
    private final LinearLayout topControl;
    private final LinearLayout maxControl;
    private final TextView titleView;
    private final TextView pageView;
    /**
     * When false the restore button does nothing, but a direct call to restore still reaches the
     * listener.
     */
    private boolean restoreEnable = true;
    private boolean canMove;
    private DocScrollData scrollData;
    private DocMediaBean latestMediaData;
    private boolean loadHistoryMedia;
    private OnControlSizeListener controlSizeListener;

    public DocView(Context context) {
        super(context);
        paintView = new CCDocPaintView(context);
        // Added first so that the bars added after it draw on top of the page.
        addView(paintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        topLayout = new LinearLayout(context);
        topLayout.setBackgroundResource(R.color.cc_window_bar);
        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.cc_bar_text));
        // Zero width with weight 1 lets the title take the room left of the buttons.
        topLayout.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        topControl = new LinearLayout(context);
        topControl.addView(button(R.drawable.cc_inter_hide, new OnClickListener() {
            @Override
            public void onClick(View v) {
                minimize(true);
            }
        }));
        topControl.addView(button(R.drawable.cc_inter_out, new OnClickListener() {
            @Override
            public void onClick(View v) {
                maximize(true);
            }
        }));
        // Each bar gets its own close button, and both end in onClose.
        topControl.addView(closeButton());
        topLayout.addView(topControl);
        addView(topLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        maxControl = new LinearLayout(context);
        maxControl.addView(button(R.drawable.cc_inter_in, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (restoreEnable) {
                    restore(true);
                }
            }
        }));
        maxControl.addView(closeButton());
        maxControl.setVisibility(GONE);
        addView(maxControl, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        pageView = new TextView(context);
        pageView.setTextColor(getResources().getColor(R.color.cc_bar_text));
        pageView.setBackgroundResource(R.color.cc_window_bar);
        addView(pageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The label starts at page 1 and both button groups start hidden, so a new window shows
        // only the title and page until the caller turns the controls on.
        updatePage(0);
        resetControls();
    }

    private ImageView button(int icon, OnClickListener listener) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        button.setOnClickListener(listener);
        return button;
    }

    private ImageView closeButton() {
        return button(R.drawable.cc_inter_close, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSizeListener != null) {
                    controlSizeListener.onClose();
                }
            }
        });
    }

    public CCDocPaintView getCCDocPaintView() {
        return paintView;
    }

    public String getDocID() {
        return docId;
    }

    public void setDocID(String docId) {
        this.docId = docId;
    }

    public String getTitle() {
        return title;
    }

    public void setDocTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public void setRestoreEnable(boolean restoreEnable) {
        this.restoreEnable = restoreEnable;
    }

    public void setSelectPageEnable(boolean selectPageEnable) {
        // Three switches act on the same page label: enabled here, clickable in
        // setPageChangeControl, visibility in setBottomControl.
        pageView.setEnabled(selectPageEnable);
    }

    /** The restore bar of a maximized window. */
    public void setMaxControl(boolean show) {
        maxControl.setVisibility(show ? VISIBLE : GONE);
    }

    /** The title bar of a window that is not maximized. */
    public void setTopLayoutShow(boolean show) {
        topLayout.setVisibility(show ? VISIBLE : GONE);
    }

    /** The hide, maximize and close buttons of the title bar. */
    public void setTopControlShow(boolean show) {
        topControl.setVisibility(show ? VISIBLE : GONE);
    }

    public void setPageChangeControl(boolean show) {
        pageView.setClickable(show);
    }

    public void setBottomControl(boolean show) {
        pageView.setVisibility(show ? VISIBLE : GONE);
    }

    public void resetControls() {
        setTopControlShow(false);
        setMaxControl(false);
    }

    /** true: a touch moves the window instead of drawing. */
    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning canMove takes every touch from the paint view while moving is on; onTouchEvent
        // then returns false, so the gesture goes up to the parent.
        return canMove;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public DocScrollData getScrollData() {
        return scrollData;
    }

    public void setScrollData(DocScrollData scrollData) {
        this.scrollData = scrollData;
    }

    public void maximize(boolean activeInvoke) {
        if (controlSizeListener != null) {
            controlSizeListener.onMaximize(activeInvoke);
        }
    }

    public void restore(boolean activeInvoke) {
        if (controlSizeListener != null) {
            controlSizeListener.onRestore(activeInvoke);
        }
    }

    public void minimize(boolean activeInvoke) {
        if (controlSizeListener != null) {
            controlSizeListener.onHide(activeInvoke);
        }
    }

    /** Whether the page view has played the media of its page. */
    public boolean isMediaPlaySuccess() {
        // Decided only by whether the paint view holds media data; latestMediaData plays no part.
        return paintView.getMediaData() != null;
    }

    public void setLatestMediaData(DocMediaBean latestMediaData) {
        this.latestMediaData = latestMediaData;
    }

    public DocMediaBean getmLatestMediaData() {
        return latestMediaData;
    }

    public void setLoadHistoryMedia(boolean loadHistoryMedia) {
        this.loadHistoryMedia = loadHistoryMedia;
    }

    /** pageNo is 0-based. */
    public void updatePage(int pageNo) {
        // Example: pageNo 0 shows 1, and pageNo 4 shows 5.
        pageView.setText(String.valueOf(pageNo + 1));
    }

    public void setControlSizeListener(OnControlSizeListener listener) {
        controlSizeListener = listener;
    }
}
