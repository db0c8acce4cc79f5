/*
 * Reuses MenuView's status bar and buttons with another layout and adds two paint buttons whose
 * visibility follows isTeacher and the rights the teacher gives. init must run first, since it
 * calls the base init, creates the paint helper that setDocPaintManager and release use, and draws
 * the paint buttons. There is no lecturer right here, so only the teacher gets every tool.
 */
package com.bokecc.room.drag.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.view.base.BaseActivity;
import com.bokecc.room.drag.view.multimedia.DocPaintManager;

/**
 * The small class's menu at the left of the board: the big-class menu's status bar and buttons,
 * without user list and chat, and the paint tools for the board.
 */
public class MenuLeftView extends MenuView {

    private PaintToolsHelper paintTools;
    private boolean authDraw, pptTrigger;

    public MenuLeftView(Context context, AttributeSet attrs) {
        // The base constructor looks up the shared views in this layout.
        super(context, attrs, R.layout.cc_menu_left_layout);
    }

    @Override
    public void init(BaseActivity activity, boolean isTeacher, MenuActionListener menuListener) {
        super.init(activity, isTeacher, menuListener);
        paintTools = new PaintToolsHelper(activity);
        findViewById(R.id.menu_paint).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here only isTeacher counts as full rights; a student's tools depend on authDraw
                // and pptTrigger.
                paintTools.showTools(authDraw, MenuLeftView.this.isTeacher, pptTrigger);
            }
        });
        findViewById(R.id.menu_paint_style).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                paintTools.showStyles();
            }
        });
        refreshPaintButtons();
    }

    public void setDocPaintManager(DocPaintManager docPaintManager) {
        paintTools.setDocPaintManager(docPaintManager);
    }

    /** The teacher lets this student draw, or stops it. */
    public void setAuthDraw(boolean authDraw) {
        this.authDraw = authDraw;
        refreshPaintButtons();
    }

    /** The teacher lets this student play the slides, or stops it. */
    public void setPPTTrigger(boolean pptTrigger) {
        this.pptTrigger = pptTrigger;
        refreshPaintButtons();
    }

    private void refreshPaintButtons() {
        // Example: a student with pptTrigger but not authDraw sees the tools button without the
        // style button.
        findViewById(R.id.menu_paint).setVisibility(isTeacher || authDraw || pptTrigger ? VISIBLE : GONE);
        findViewById(R.id.menu_paint_style).setVisibility(isTeacher || authDraw ? VISIBLE : GONE);
    }

    /**
     * The room hides the menu after ten idle seconds and releases it, and shows it again on a
     * touch: only the paint panels close, the live time keeps running.
     */
    @Override
    public void release() {
        paintTools.dismiss();
    }
}
