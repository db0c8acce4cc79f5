/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.CCInteractBean (outside code that no
 * registry serves): the settings of the room this client is in, as the server gives them.
 */
package com.bokecc.sskt.base.bean;

public class CCInteractBean {

    private int insertMediaType;
    private String liveId = "";
    /** Whether the room shows remote videos mirrored. */
    private boolean roomMirror;
    /** 3: students' pens can be locked. */
    private int lianmaiMode;
    /** The id of the stream this client publishes. */
    private String zegoStreamId = "";

    /** 1: inserted media plays through the SDK's player and reaches the others as a stream. */
    public int getInsertMediaType() {
        return insertMediaType;
    }

    public void setInsertMediaType(int insertMediaType) {
        this.insertMediaType = insertMediaType;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public boolean isRoomMirror() {
        return roomMirror;
    }

    public int getLianmaiMode() {
        return lianmaiMode;
    }

    public String getZegoStreamId() {
        return zegoStreamId;
    }
}
