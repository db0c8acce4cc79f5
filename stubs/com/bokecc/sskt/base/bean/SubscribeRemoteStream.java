/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.SubscribeRemoteStream (outside code
 * that no registry serves): a participant's stream as this client sees it, with the user it
 * belongs to and that user's settings. Called members only.
 */
package com.bokecc.sskt.base.bean;

import com.bokecc.sskt.base.common.exception.StreamException;
import com.bokecc.stream.bean.CCStream;

public class SubscribeRemoteStream {

    private CCStream remoteStream;
    private String userId;
    /** The user who publishes the stream (for a screen share, the one who shares). */
    private String userId2;
    private String userName;
    private int userRole;
    private boolean allowAudio;
    private boolean allowVideo;
    private boolean allowDraw;
    private boolean setupTeacher;
    private boolean lock;

    public CCStream getRemoteStream() { return remoteStream; }
    public void setRemoteStream(CCStream remoteStream) { this.remoteStream = remoteStream; }

    public String getStreamId() {
        return remoteStream == null ? null : remoteStream.getStreamId();
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserId2() { return userId2; }
    public void setUserId2(String userId2) { this.userId2 = userId2; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public int getUserRole() { return userRole; }
    public void setUserRole(int userRole) { this.userRole = userRole; }
    public boolean isAllowAudio() { return allowAudio; }
    public void setAllowAudio(boolean allowAudio) { this.allowAudio = allowAudio; }
    public boolean isAllowVideo() { return allowVideo; }
    public void setAllowVideo(boolean allowVideo) { this.allowVideo = allowVideo; }
    public boolean isAllowDraw() { return allowDraw; }
    public void setAllowDraw(boolean allowDraw) { this.allowDraw = allowDraw; }
    public boolean isSetupTeacher() { return setupTeacher; }
    public void setSetupTeacher(boolean setupTeacher) { this.setupTeacher = setupTeacher; }
    public boolean isLock() { return lock; }
    public void setLock(boolean lock) { this.lock = lock; }

    /**
     * Stops rendering the stream: its surface is taken from it. A stream that renders nowhere
     * cannot be detached.
     */
    public void detach() throws StreamException {
        if (remoteStream == null || remoteStream.getSurfaceView() == null) {
            throw new StreamException("stream is not attached to a surface");
        }
        remoteStream.setSurfaceView(null);
    }
}
