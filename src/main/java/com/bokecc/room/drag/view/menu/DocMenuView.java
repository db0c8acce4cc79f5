/*
 * Keeps the list of open documents and sets the left menu's buttons from who may lecture and what
 * is in front of the board. Every setter writes one flag and then calls refreshButtons, which
 * works out all five buttons again from isTeacher, authTeacher, authDraw, pptTrigger, docShown and
 * whether any document is open. refreshList rebuilds the rows and also ends in refreshButtons.
 * Clicks go out through DocMenuListener, and the paint buttons open PaintToolsHelper's panels.
 * init must run before setDocPaintManager and release, because it creates the paint helper that
 * they use.
 */
package com.bokecc.room.drag.view.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.DocListBean;
import com.bokecc.room.drag.view.base.BaseActivity;
import com.bokecc.room.drag.view.multimedia.DocPaintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The big class's document menu at the left of the board: the open documents to pick from, back
 * to the whiteboard and back to the document, and the paint tools.
 */
public class DocMenuView extends LinearLayout {

    /**
     * Gets the menu's actions: onDocSelected comes from a list row, the two back methods come from
     * the whiteboard and document buttons, and onMenuStateChanged comes only from the docs
     * button's toggle.
     */
    public interface DocMenuListener {
        void onDocSelected(DocListBean bean);

        void onBackToWhiteboard();

        void onBackToDoc();

        /** The list of open documents opens (true) or closes. */
        void onMenuStateChanged(boolean active);
    }

    private DocMenuListener listener;
    private PaintToolsHelper paintTools;
    /**
     * Open documents in the order they were added, unique by id through addDocListItem; the list
     * rows and the document button's visibility both come from it.
     */
    private final List<DocListBean> docs = new ArrayList<>();
    private final LinearLayout docList;
    private final View docsButton, whiteboardButton, docButton, paintButton, paintStyleButton;
    /**
     * isTeacher is fixed by init, and the other three are rights given at runtime and cleared by
     * resetButtons; a lecturer is the teacher or a student with authTeacher.
     */
    private boolean isTeacher, authTeacher, authDraw, pptTrigger;
    /** A document is in front of the whiteboard. */
    private boolean docShown;

    public DocMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout is attached to this view itself, so the final fields below are looked up once
        // among its children.
        LayoutInflater.from(context).inflate(R.layout.cc_doc_menu_layout, this, true);
        docList = findViewById(R.id.doc_menu_list);
        docsButton = findViewById(R.id.doc_menu_docs);
        whiteboardButton = findViewById(R.id.doc_menu_whiteboard);
        docButton = findViewById(R.id.doc_menu_doc);
        paintButton = findViewById(R.id.doc_menu_paint);
        paintStyleButton = findViewById(R.id.doc_menu_paint_style);
    }

    /**
     * Wires the five buttons and draws their first state; paintTools exists only from here on.
     */
    public void init(BaseActivity activity, boolean isTeacher) {
        this.isTeacher = isTeacher;
        paintTools = new PaintToolsHelper(activity);
        paintButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tools panel gets the lecturer flag rather than isTeacher alone, so a student
                // made lecturer sees every tool the teacher sees.
                paintTools.showTools(authDraw, DocMenuView.this.isTeacher || authTeacher, pptTrigger);
            }
        });
        paintStyleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                paintTools.showStyles();
            }
        });
        docsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A list that is hidden in any way opens, a visible one closes, and the listener
                // hears the new state; switchToDoc and resetPageState close it without telling the
                // listener.
                boolean open = docList.getVisibility() != VISIBLE;
                docList.setVisibility(open ? VISIBLE : GONE);
                if (listener != null) {
                    listener.onMenuStateChanged(open);
                }
            }
        });
        whiteboardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears first, then docShown becomes false, which hides this button
                // and shows the document button when at least one document is open.
                listener.onBackToWhiteboard();
                setDocAuth(false);
            }
        });
        docButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to the document sets docShown, which swaps the two buttons back.
                listener.onBackToDoc();
                setDocAuth(true);
            }
        });
        // First drawing, with isTeacher known and every right still false.
        refreshButtons();
    }

    public void setListener(DocMenuListener listener) {
        this.listener = listener;
    }

    public void setDocPaintManager(DocPaintManager docPaintManager) {
        paintTools.setDocPaintManager(docPaintManager);
    }

    /** The teacher makes this student lecturer (documents and every paint tool), or takes it back. */
    public void setAuthTeacher(boolean authTeacher) {
        this.authTeacher = authTeacher;
        refreshButtons();
    }

    public void setAuthDraw(boolean authDraw) {
        this.authDraw = authDraw;
        refreshButtons();
    }

    public void setPPTTrigger(boolean pptTrigger) {
        this.pptTrigger = pptTrigger;
        refreshButtons();
    }

    /** true: a document is in front (back to the whiteboard offered); false: the whiteboard is. */
    public void setDocAuth(boolean docShown) {
        this.docShown = docShown;
        refreshButtons();
    }

    public void addDocListItem(DocListBean bean) {
        // A second bean with an id already listed is ignored, so re-adding a document keeps one
        // row; a new one rebuilds the rows, which can also make the document button appear.
        if (findDoc(bean.getId()) == null) {
            docs.add(bean);
            refreshList();
        }
    }

    /** The inserted media's entry, restored on entering the room. */
    public void addDoc(DocListBean bean) {
        addDocListItem(bean);
    }

    /** A document closed; next is the one now in front, null when none is. */
    public void removeDocListItem(String id, DocListBean next) {
        DocListBean bean = findDoc(id);
        if (bean != null) {
            docs.remove(bean);
            refreshList();
        }
        // A non-null next leaves docShown as it was, because a document is still in front; a null
        // next switches to the whiteboard state even when the id was not in the list.
        if (next == null) {
            setDocAuth(false);
        }
    }

    public DocListBean findDoc(String id) {
        for (DocListBean bean : docs) {
            // TextUtils.equals counts two nulls as equal, so a null id matches a document whose id
            // is null.
            if (TextUtils.equals(bean.getId(), id)) {
                return bean;
            }
        }
        return null;
    }

    public int getDocListCount() {
        return docs.size();
    }

    /** Brings an open document to the front. */
    public void switchToDoc(DocListBean bean) {
        // docShown does not change here, and the list closes without onMenuStateChanged.
        docList.setVisibility(GONE);
        listener.onDocSelected(bean);
    }

    /** The teacher plays a video or audio from the library: it is in front of the whiteboard. */
    public void onMediaSelected() {
        // docShown is set even when the list is empty, so the whiteboard button shows for the
        // media.
        setDocAuth(true);
    }

    /** Class ended: the whiteboard is in front. */
    public void resetPageState() {
        docList.setVisibility(GONE);
        setDocAuth(false);
    }

    /** Class ended: the rights the teacher gave are gone. */
    public void resetButtons() {
        // isTeacher is kept, so the teacher's buttons stay as they are, while a student's buttons
        // all hide.
        authTeacher = false;
        authDraw = false;
        pptTrigger = false;
        refreshButtons();
    }

    public void clearDocs() {
        docs.clear();
        refreshList();
    }

    /** A new live starts with no documents open. */
    public void refreshDocs() {
        // The list empties first, so the whiteboard state that follows shows no document button.
        clearDocs();
        resetPageState();
    }

    public void release() {
        paintTools.dismiss();
    }

    /**
     * Example: a student with only authDraw sees the paint and style buttons; with only
     * pptTrigger, just the paint button; with authTeacher, docShown false and two documents open,
     * the docs and document buttons plus both paint buttons.
     */
    private void refreshButtons() {
        boolean lecturer = isTeacher || authTeacher;
        docsButton.setVisibility(lecturer ? VISIBLE : GONE);
        whiteboardButton.setVisibility(lecturer && docShown ? VISIBLE : GONE);
        // The document button needs an open document to go back to, and it hides while docShown is
        // true, so it never shows together with the whiteboard button.
        docButton.setVisibility(lecturer && !docShown && !docs.isEmpty() ? VISIBLE : GONE);
        paintButton.setVisibility(lecturer || authDraw || pptTrigger ? VISIBLE : GONE);
        paintStyleButton.setVisibility(lecturer || authDraw ? VISIBLE : GONE);
    }

    private void refreshList() {
        // Rows are rebuilt from scratch each time, so they always match docs in order; each row
        // keeps its own bean for the click.
        docList.removeAllViews();
        for (final DocListBean bean : docs) {
            TextView item = new TextView(getContext());
            item.setText(bean.getName());
            // Padding is given in pixels, not dp.
            item.setPadding(12, 12, 12, 12);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToDoc(bean);
                }
            });
            docList.addView(item);
        }
        // Ends in refreshButtons because the document button depends on whether docs is empty.
        refreshButtons();
    }
}
