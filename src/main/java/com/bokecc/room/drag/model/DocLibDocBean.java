/*
 * A read-only bean with no setters, filled by field name when ListRequest parses a list with this
 * as its item type. Missing numbers read as 0 and missing strings as null.
 */
package com.bokecc.room.drag.model;

/**
 * A document of the room's resource library (read from the library's JSON list).
 */
public class DocLibDocBean {
    private String picDomain;
    private String roomId;
    private String id;
    private String name;
    private int pageSize;
    private int useSDK;
    private int mode;

    public String getPicDomain() {
        return picDomain;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPageSize() {
        return pageSize;
    }

    /** 1: pages drawn by the document SDK. */
    public int getUseSDK() {
        return useSDK;
    }

    public int getMode() {
        return mode;
    }
}
