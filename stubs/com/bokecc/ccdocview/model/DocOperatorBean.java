/*
 * Stand-in for the document library's window-operation bean (outside code that no registry
 * serves): what a document window did (add, drag, zoomIn, enlarge, minimize, restore, delete,
 * backToDoc, backToWhiteBoard), with its place as rates of the board. Called members only.
 */
package com.bokecc.ccdocview.model;

public class DocOperatorBean {
    private String operation;
    private int display;
    private int pptDisplay;
    private String docId;
    private double heightR;
    private double widthR;
    private double leftR;
    private double topR;
    private int zIndex;
    private String roomId;
    private String recordId;
    private String fileName;
    private String pageTitle;
    private int totalPage;
    private int page;
    private boolean useSDK;
    private String userid;
    private String picDomain;
    private String docRoomId;
    private int mode;
    private String url;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setPptDisplay(int pptDisplay) {
        this.pptDisplay = pptDisplay;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public double getHeightR() {
        return heightR;
    }

    public void setHeightR(double heightR) {
        this.heightR = heightR;
    }

    public double getWidthR() {
        return widthR;
    }

    public void setWidthR(double widthR) {
        this.widthR = widthR;
    }

    public double getLeftR() {
        return leftR;
    }

    public void setLeftR(double leftR) {
        this.leftR = leftR;
    }

    public double getTopR() {
        return topR;
    }

    public void setTopR(double topR) {
        this.topR = topR;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setUseSDK(boolean useSDK) {
        this.useSDK = useSDK;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setPicDomain(String picDomain) {
        this.picDomain = picDomain;
    }

    public void setDocRoomId(String docRoomId) {
        this.docRoomId = docRoomId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
