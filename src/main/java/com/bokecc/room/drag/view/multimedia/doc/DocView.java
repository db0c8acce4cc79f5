package com.bokecc.room.drag.view.multimedia.doc;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One document window on the board: the document it shows, by id and title.
 */
public class DocView extends FrameLayout {

    private String docId;
    private String title;

    public DocView(Context context) {
        super(context);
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
    }
}
