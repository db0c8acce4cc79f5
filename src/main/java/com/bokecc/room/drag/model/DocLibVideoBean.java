/*
 * A read-only bean filled by parsing; a missing mediaType reads as 0, which is neither video nor
 * audio.
 */
package com.bokecc.room.drag.model;

/**
 * A video or audio of the room's resource library (read from the library's JSON list).
 */
public class DocLibVideoBean {
    private String id;
    private String title;
    private int mediaType;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** 1: video, 2: audio. */
    public int getMediaType() {
        return mediaType;
    }
}
