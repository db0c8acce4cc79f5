/*
 * Write-only bean: each field has a setter but no getter, so the object is built and passed on
 * whole, with value holding the page.
 */
package com.bokecc.room.drag.model;

/**
 * A "page_change" record that seeds a new document window with its first page.
 */
public class DocAddPage {
    private String action;
    private long time;
    private DocPageInfo value;

    public void setAction(String action) {
        this.action = action;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setValue(DocPageInfo value) {
        this.value = value;
    }
}
