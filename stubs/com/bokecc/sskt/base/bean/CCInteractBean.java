/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.CCInteractBean (outside code that no
 * registry serves): the settings of the room this client is in, as the server gives them.
 */
package com.bokecc.sskt.base.bean;

import org.json.JSONObject;

public class CCInteractBean {

    private int insertMediaType;
    private String liveId = "";
    /** Whether the room shows remote videos mirrored. */
    private boolean roomMirror;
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

    public String getZegoStreamId() {
        return zegoStreamId;
    }

    // ---------------------------------------------------------------------------------------
    // Into the classroom (room activities): this user and the room's rules, as the login and
    // the teacher set them.
    // ---------------------------------------------------------------------------------------

    private String userId = "";
    private String userName = "";
    /** What the teacher allows this user. */
    private final CCUser.UserSetting userSetting = new CCUser.UserSetting();
    private boolean allowChat = true;

    public String getUserId() { return userId; }
    public String getUserName() { return userName; }

    /** Sets who this client is in the room (at login). */
    public void setUser(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public CCUser.UserSetting getUserSetting() { return userSetting; }

    /** Whether the room allows chat (the teacher's room-wide mute). */
    public boolean isAollowChat() { return allowChat; }
    public void setAllowChat(boolean allowChat) { this.allowChat = allowChat; }

    private boolean allAllowAudio = true;

    /** Whether everyone may use the mic (the teacher's room-wide mute). */
    public boolean isAllAllowAudio() { return allAllowAudio; }
    public void setAllAllowAudio(boolean allAllowAudio) { this.allAllowAudio = allAllowAudio; }

    private int lianmaiMode = 1;
    private boolean roomAutoUpMic;

    /** 1: hand raising, 3: automatic mic. */
    public int getLianmaiMode() { return lianmaiMode; }

    /** Whether students ask for the mic as class starts (automatic mic mode). */
    public boolean isRoomAutoUpMic() { return roomAutoUpMic; }

    public void setLianmaiMode(int lianmaiMode, boolean roomAutoUpMic) {
        this.lianmaiMode = lianmaiMode;
        this.roomAutoUpMic = roomAutoUpMic;
    }

    /** 0: students in audio only, 1: audio and video (the room's mode as the client holds it). */
    public int getMediaMode() { return com.bokecc.sskt.base.CCAtlasClient.getInstance().getMediaMode(); }

    public boolean isLock() { return false; }

    public boolean getAssistCamera() { return true; }

    /** The class timer's remaining time, -1 when none runs. */
    public long getLastTime() { return -1; }

    /** Inserted audio or video playing in the room (none: null). */
    public boolean hasMedia() { return false; }
    public JSONObject getAudio() { return null; }
    public JSONObject getVideo() { return null; }

    public String getRoomBackgroundUrl() { return ""; }
    public String getRoomBackgroundColor() { return ""; }
}
