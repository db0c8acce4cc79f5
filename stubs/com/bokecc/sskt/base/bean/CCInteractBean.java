/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.CCInteractBean (outside code that no
 * registry serves): the settings of the room this client is in. Called members only.
 */
package com.bokecc.sskt.base.bean;

public class CCInteractBean {

    /** Whether the room shows remote videos mirrored. */
    private boolean roomMirror;

    public boolean isRoomMirror() {
        return roomMirror;
    }

    public void setRoomMirror(boolean roomMirror) {
        this.roomMirror = roomMirror;
    }
}
