/*
 * Ties media state to one page of one document through docId and pageNum; dpData holds that state
 * as a string, and handle can be set but not read back.
 */
package com.bokecc.room.drag.model;

/**
 * The state of the media embedded in one page of a document (docMediaDone).
 */
public class DocMediaBean {
    private String docId;
    /**
     * The first page is 1, so a zero-based index of 0 must be stored as 1.
     */
    private int pageNum;
    private String dpData;
    private String handle;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    /** 1-based. */
    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getDpData() {
        return dpData;
    }

    public void setDpData(String dpData) {
        this.dpData = dpData;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }
}
