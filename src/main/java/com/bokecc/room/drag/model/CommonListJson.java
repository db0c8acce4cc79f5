/*
 * Has no setters, so a parser fills it; docs stays null when the JSON lacks it, and T comes from
 * the caller's type.
 */
package com.bokecc.room.drag.model;

import java.util.List;

/**
 * One page of a paged list from the server: its items, the page number and the number of pages.
 */
public class CommonListJson<T> {
    private List<T> docs;
    private int current;
    private int pages;

    public List<T> getDocs() {
        return docs;
    }

    public int getCurrent() {
        return current;
    }

    public int getPages() {
        return pages;
    }
}
