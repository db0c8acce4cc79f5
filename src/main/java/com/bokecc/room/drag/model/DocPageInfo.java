/*
 * Mutable page state that DomVideoBean's PropertyBean extends, so every field here also appears on
 * a window's property. url, mode and userid have setters but no getters, so this class never reads
 * them back.
 */
package com.bokecc.room.drag.model;

/**
 * The page a document shows (an entry of the room's doc_latest_pages, or the property of a
 * document window's add message); its JSON form is the value of a "page_change" record.
 */
public class DocPageInfo {
    private String docid;
    private String fileName;
    private int totalPage;
    private String url;
    private int page;
    /**
     * A boolean here, while DocLibDocBean carries the same flag as an int where 1 means SDK pages,
     * so copying from one to the other needs useSDK set to getUseSDK() == 1.
     */
    private boolean useSDK;
    private int mode;
    private String pageTitle;
    private String userid;

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isUseSDK() {
        return useSDK;
    }

    public void setUseSDK(boolean useSDK) {
        this.useSDK = useSDK;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
